package zennolia.framework.model.db.rps

import akka.event.LoggingAdapter
import awscala.dynamodbv2._
import com.amazonaws.services.dynamodbv2.model.Select
import org.joda.time.DateTime
import zennolia.framework.model.db.NoSQLTable

case class BroadcastIDToBuildingID(broadcastID:String, buildingID:Long, timestamp:DateTime)

/**
  * Companion object of [[BroadcastIDToBuildingIDsTable]] class.
  *
  */
object BroadcastIDToBuildingIDsTable {

  /** broadcastID-to-buildingIDs table's name. */
  val NAME = "BroadcastIDToBuildingIDsTable_"

  /** broadcast ID attribute. */
  val BROADCAST_ID = "BROADCAST_ID"

  /** building ID attribute. */
  val BUILDING_ID = "BUILDING_ID"

  /** timestamp attribute */
  val TIMESTAMP = "TIMESTAMP"

  /**
    * Creates a new BroadcastIDtoBuildingIDsTable table in DynamoDB.
    *
    * @param dynamoDB DynamoDB database.
    * @param stack Suffix appended to the table's name.
    */
  def create(dynamoDB:DynamoDB, stack:String):Unit = {

    // A broadcast ID can map to many buildings, but each broadcast/building pair exists at most
    // once.
    dynamoDB.createTable(
      name = NAME + stack,
      hashPK = BROADCAST_ID -> AttributeType.String,
      rangePK = BUILDING_ID -> AttributeType.Number,
      otherAttributes = Nil,
      indexes = Nil
    )
  }
}

/**
  * Class implementing the broadcastIDs-to-buildingIDs table in DynamoDB.
  *
  * @param m_dynamoDB DynamoDB database.
  * @param stack Suffix appended to the table's name.
  */
class BroadcastIDToBuildingIDsTable(m_dynamoDB:DynamoDB, stack:String)
  extends NoSQLTable(m_dynamoDB, BroadcastIDToBuildingIDsTable.NAME + stack) {

  /**
    * Puts a new value (broadcastID-to-buildingID) into the table.
    *
    * @param broadcastID Broadcast ID.
    * @param buildingID Building ID.
    */
  def put(broadcastID:String, buildingID:Long):Unit = {

    // The broadcast ID and building ID form the composite key, so putting the same pair again
    // overwrites it and only refreshes the timestamp, stored as epoch milliseconds.
    m_table.put(
      broadcastID,
      buildingID,
      BroadcastIDToBuildingIDsTable.TIMESTAMP -> DateTime.now().getMillis
    )(dynamoDB)
  }

  /**
    * Gets the broadcastID-to-buildingID values for the specified broadcastID.
    *
    * @param broadcastID Broadcast ID.
    * @return Returns a sequence of [[BroadcastIDToBuildingID]] objects.
    */
  def getBuildingIDsFromBroadcastID(broadcastID:String)(implicit logger:Option[LoggingAdapter] = None):Seq[BroadcastIDToBuildingID] = {

    val items =
      // Consistent read makes a just-put pair visible, and forward scanning returns items ordered
      // by building ID ascending, since the numeric range key sorts them.
      m_table.query(
        Seq(BroadcastIDToBuildingIDsTable.BROADCAST_ID -> cond.eq(broadcastID)),
        Select.ALL_ATTRIBUTES,
        Seq.empty,
        consistentRead = true,
        scanIndexForward = true
      )(dynamoDB)

    try {

      items.map(
        item => itemToBroadcastIDToBuildingID(item, broadcastID)
      )
    }
    catch {

      // Any failure while converting an item (a missing attribute or an unparsable number)
      // discards the whole result, not just that item, and returns an empty sequence.
      case error:Throwable =>

        logger.foreach(_.error(s"$error"))

        Seq.empty[BroadcastIDToBuildingID]
    }
  }

  /**
    * Converts a table item into a [[BroadcastIDToBuildingID]] object; throws when the
    * building ID or the timestamp attribute is missing.
    */
  def itemToBroadcastIDToBuildingID(item:Item, broadcastID:String):BroadcastIDToBuildingID = {

    val buildingIDAttribute =
      item.attributes.find(_.name == BroadcastIDToBuildingIDsTable.BUILDING_ID)

    val timestampAttribute =
      item.attributes.find(_.name == BroadcastIDToBuildingIDsTable.TIMESTAMP)

    (buildingIDAttribute, timestampAttribute) match {

      case (Some(attribute1), Some(attribute2)) =>

        // Only number-typed values are read, so an attribute stored with another type yields None
        // here.
        val (buildingIDInDB, timestampInDB) = (attribute1.value.n, attribute2.value.n)

        (buildingIDInDB, timestampInDB) match {

          case (Some(buildingIDInDB), Some(timestampInDB)) =>

            val buildingID = buildingIDInDB.toLong
            val timestamp = new DateTime(timestampInDB.toLong)

            BroadcastIDToBuildingID(broadcastID, buildingID, timestamp)

          case _ =>

            throw new RuntimeException(s"cannot get values for item $item")
        }

      case _ =>

        throw new RuntimeException(s"cannot get values for item $item")
    }
  }

  /**
    * Removes the item associated to the argument broadcastID and buildingID.
    *
    * @param broadcastID Broadcast ID.
    * @param buildingID Building ID.
    */
  def remove(broadcastID:String, buildingID:Long):Unit = {

    // Deletes only the exact pair; a pair that is absent is left as is.
    m_table.delete(broadcastID, buildingID)(dynamoDB)
  }
}
