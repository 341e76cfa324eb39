/*
 * Creates DynamoDB tables and blocks the calling thread until a table reports ACTIVE, by polling
 * its description.
 */
package zennolia.framework.model.db

import awscala.dynamodbv2.{DynamoDB, TableMeta}
import com.amazonaws.services.dynamodbv2.model.{ScalarAttributeType, TableStatus}
import zennolia.framework.model.db.exceptions.DynamoDBTableNotActiveException

import scala.concurrent.duration._

object DynamoDBUtils {

  /**
   * Never returns false: it either returns true or throws. It makes at most 10 describe calls and
   * sleeps 5 s after each one that is not ACTIVE, so a failure surfaces after about 50 s.
   */
  def waitForTableToBecomeAvailable(dynamoDB: DynamoDB, tableName: String): Boolean = {
    val MAX_RETRIES = 10
    val INTERVAL_FOR_DESCRIBE_TABLE_MILLIS = 5.second.toMillis

    var isTableAvailable = false
    var retriesCounter = 0

    while (retriesCounter < MAX_RETRIES && !isTableAvailable) {
      val tableOption = dynamoDB.describe(tableName)
      if (tableOption.isDefined && tableOption.get != null && tableOption.get.status == TableStatus.ACTIVE) {
        isTableAvailable = true
      } else {
        Thread.sleep(INTERVAL_FOR_DESCRIBE_TABLE_MILLIS)
      }
      retriesCounter += 1
    }
    if (!isTableAvailable) {
      throw new DynamoDBTableNotActiveException("DynamoDBUtils: Table " + tableName + " never went active")
    }
    true
  }

  def createTableAndWaitForTableToBecomeAvailable(dynamoDB: DynamoDB, name: String, hashPK: (String, ScalarAttributeType)): TableMeta = {
    val tableMeta : TableMeta = dynamoDB createTable(name, hashPK)

    // Throws DynamoDBTableNotActiveException if the table never becomes active, so tableMeta is
    // returned only after the wait succeeds.
    DynamoDBUtils.waitForTableToBecomeAvailable(dynamoDB, name)

    tableMeta
  }
}
