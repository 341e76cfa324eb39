/*
 * Binds an awscala DynamoDB connection to one table, looked up by name at construction, and wraps
 * low-level SDK requests for it: paged queries, paged scans, conditional puts and updates, a
 * numeric attribute read and a delete that returns the removed item. query and queryWithIndex both
 * delegate to executeQuery, which builds each page's request through getQuery and follows
 * LastEvaluatedKey until none is returned. Every result row is wrapped as an Item of m_table. If
 * the name lookup yields None, construction throws, because the Option is unwrapped with get.
 */
package zennolia.framework.model.db

import java.util.{Map => JMap}

import akka.event.LoggingAdapter
import awscala.dynamodbv2._
import com.amazonaws.services.dynamodbv2.model._
import com.amazonaws.services.dynamodbv2.model.AttributeValue

import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer

// Some helper classes
case class SecondaryIndexHolder(name: String) extends SecondaryIndex

/**
  * NoSQL Table Helper for aws-scala DynamoDBv2 Table
  */
class NoSQLTable(m_dynamoDB: DynamoDB, val m_tableName: String) {
  /**
   * Implicit so awscala Table methods such as destroy and getItem, which take an implicit
   * DynamoDB, pick up this connection.
   */
  implicit val dynamoDB = m_dynamoDB
  val m_table = m_dynamoDB.table(m_tableName).get
  /**
   * Page size per query request only; executeQuery keeps requesting pages, so the total returned
   * is not capped at this value, and scans set no limit.
   */
  val LIMIT = 100

  def destroy() = m_table.destroy()
  def describe() = dynamoDB.describe(m_table)

  def putItemConditional(attributes: (String, Any)*)(cond: Seq[(String, ExpectedAttributeValue)]) : Boolean =
  {
    // Returns true when the put succeeds and false for any thrown error, so a failed condition and
    // other failures look the same to the caller.
    try {
      dynamoDB.putConditional(m_table.name, attributes: _*)(cond)
      true
    }
    catch {
      case e: ConditionalCheckFailedException =>
        false
      case e => false
    }
  }

  def query(keyConditions: Seq[(String, Condition)], select: Select, attributesToGet: Seq[String], scanIndexForward: Boolean, consistentRead: Boolean = true)
           (implicit logger: Option[LoggingAdapter] = None): Seq[Item] =
  {
    executeQuery(keyConditions, select, attributesToGet, scanIndexForward, consistentRead, None)(logger)
  }

  def queryWithIndex(indexName: String, keyConditions: Seq[(String, Condition)], select: Select, attributesToGet: Seq[String], scanIndexForward: Boolean, consistentRead: Boolean = true)
                    (implicit logger: Option[LoggingAdapter] = None): Seq[Item] =
  {
    executeQuery(keyConditions, select, attributesToGet, scanIndexForward, consistentRead, Some(indexName))(logger)
  }

  // TODO add start key
  def executeQuery(keyConditions: Seq[(String, Condition)], select: Select, attributesToGet: Seq[String], scanIndexForward: Boolean, consistentRead: Boolean, indexNameOption: Option[String])
                  (implicit logger: Option[LoggingAdapter] = None): Seq[Item] =
  {
    val items = ListBuffer[Item]()
    // null means no start key, so the first request reads from the beginning of the key range.
    var lastKeyEvaluated: JMap[String, AttributeValue] = null
    try {
      do {
        // Each page is a new request that resumes after the previous page's last key, e.g. 250
        // matches at LIMIT 100 take three requests, the third returning no key.
        val query: QueryRequest = getQuery(lastKeyEvaluated, keyConditions, select, attributesToGet, scanIndexForward, consistentRead, indexNameOption)
        val queryResult = m_dynamoDB.query(query)
        // A null key ends the loop below; any other value means more pages remain.
        lastKeyEvaluated = queryResult.getLastEvaluatedKey()
        items ++= queryResult.getItems().asScala.map { i => Item(m_table, i)}

      } while (lastKeyEvaluated != null)
      items
    }
    catch {
      // Only these two errors are caught, returning the pages gathered so far; any other exception
      // propagates to the caller.
      case e@(_: ResourceNotFoundException | _: ProvisionedThroughputExceededException) =>
        logger.foreach(_.error(s"executeQuery: cannot get all the values. Returning all the values till exception: $e"))
        items
    }
  }

  def getQuery(lastKeyEvaluated: JMap[String, AttributeValue], keyConditions: Seq[(String, Condition)], select: Select, attributesToGet: Seq[String],
               scanIndexForward: Boolean, consistentRead: Boolean = true, indexNameOption: Option[String] = None) =
  {

    val queryRequest = new QueryRequest()
      .withTableName(m_table.name)
      .withKeyConditions(keyConditions.toMap[String, Condition].asJava)
      .withSelect(select)
      .withScanIndexForward(scanIndexForward)
      .withConsistentRead(consistentRead)
      .withExclusiveStartKey(lastKeyEvaluated)
      .withLimit(LIMIT)

    // An empty list leaves AttributesToGet unset, so the select value alone decides the
    // projection.
    if (!attributesToGet.isEmpty) queryRequest.setAttributesToGet(attributesToGet.asJava)
    // Without an index name the query runs against the table's primary key.
    if (indexNameOption.isDefined) queryRequest.setIndexName(indexNameOption.get)
    queryRequest
  }

  // NOTE: Segment and TotalSegments parameters are for scanning a huge table concurrently.
  // default values 0 and 1 means there is only one total segment and this process will scan it all.
  def scanWithORConditionNoLimit(filter: Seq[(String, Condition)], segment: Int = 0, totalSegments: Int = 1, select: Select = Select.ALL_ATTRIBUTES, attributesToGet: Seq[String] = Nil): Seq[Item] =
  {
    val items = ListBuffer[Item]()
    var lastKeyEvaluated: JMap[String, AttributeValue] = null
    try {
      do {
        val scanRequest = new ScanRequest()
          .withTableName(m_table.name)
          .withScanFilter(filter.toMap[String, Condition].asJava)
          .withSelect(select)
          .withSegment(segment)
          .withTotalSegments(totalSegments)
          .withExclusiveStartKey(lastKeyEvaluated)
        // With two or more filter conditions an item matching any one of them is returned; a
        // single condition needs no operator.
        if (filter.size > 1)
          scanRequest.setConditionalOperator(ConditionalOperator.OR)
        if (!attributesToGet.isEmpty)
          scanRequest.setAttributesToGet(attributesToGet.asJava)

        val scanResult = m_dynamoDB.scan(scanRequest)
        lastKeyEvaluated = scanResult.getLastEvaluatedKey()
        // Pages accumulate until the scan reports no LastEvaluatedKey.
        items ++= scanResult.getItems().asScala.map { i => Item(m_table, i) }

      } while (lastKeyEvaluated != null)
      items
    }
    catch {
      // Unlike executeQuery, pages already read are discarded and an empty result is returned.
      case e: ResourceNotFoundException =>
        // TODO: log
        Nil
    }
  }

  /**
   * None when the item is missing, the attribute is absent or it holds no number; a fractional
   * number such as 1.5 makes toLong throw.
   */
  def getLongAttribute(hashPK: Any, rangeKey: Any, attributeName: String): Option[Long] = {
    m_table.getItem(hashPK, rangeKey) match {
      case Some(item) => {
        item.attributes.find(attribute => attribute.name == attributeName) match {
          case Some(attribute) => {
            attribute.value.n match {
              case Some(attributeValue) => Some(attributeValue.toLong)
              case _ => None
            }
          }
          case _ => None
        }
      }
      case None => None
    }
  }

  private def getUpdateItemRequest(hashPK: Any,
                    rangePK: Option[Any],
                    action: AttributeAction,
                    attributes: Seq[(String, Any)]): UpdateItemRequest = {
    // The hash key is always included; a range key is added only when the caller passes one and
    // the table defines one, otherwise it is dropped.
    val tableKeys: Map[String, AttributeValue] = Map(m_table.hashPK -> awscala.dynamodbv2.AttributeValue.toJavaValue(hashPK)) ++
      (for {
        rKey <- rangePK
        rName <- m_table.rangePK
      } yield (rName -> awscala.dynamodbv2.AttributeValue.toJavaValue(rKey)))

    new UpdateItemRequest()
      .withTableName(m_table.name)
      .withKey(tableKeys.asJava)
      .withAttributeUpdates(attributes.map {
      // Every attribute receives the same action, e.g. PUT or ADD.
      case (key, value) =>
        (key, new AttributeValueUpdate().withAction(action).withValue(awscala.dynamodbv2.AttributeValue.toJavaValue(value)))
    }.toMap[String, AttributeValueUpdate].asJava)
  }

  def updateAttributesConditionally(hashPK: Any,
                                   rangePK: Option[Any],
                                   action: AttributeAction,
                                   attributes: Seq[(String, Any)],
                                   expectedKey: String,
                                   expectedAttributeValue: ExpectedAttributeValue): Unit = {
    val updateRequest = getUpdateItemRequest(hashPK, rangePK, action, attributes)
    val expectedMap = Map(expectedKey -> expectedAttributeValue)
    // One expected condition is attached; if it fails, updateItem throws and the exception reaches
    // the caller.
    updateRequest.withExpected(expectedMap.asJava)

    m_dynamoDB.updateItem(updateRequest)
  }

  def deleteItemAndReturnDeleted(hashPK: Any,
                               rangePK: Any): Option[Item] = {
    try {
      // Assumes the table has a range key, since rangePK.get throws otherwise.
      val deleteResult = dynamoDB.deleteItem(
        new DeleteItemRequest()
          .withTableName(m_table.name)
          .withReturnValues(ReturnValue.ALL_OLD)
          .withKey(Map(
          (m_table.hashPK -> awscala.dynamodbv2.AttributeValue.toJavaValue(hashPK)),
          (m_table.rangePK.get -> awscala.dynamodbv2.AttributeValue.toJavaValue(rangePK))).asJava))
      // ALL_OLD returns no attributes when no item existed, so that case becomes None.
      Option(deleteResult.getAttributes).map {
        case (attrs) => Item(m_table, attrs)
      }
    } catch {
      case e: ResourceNotFoundException =>
        None
    }
  }
}
