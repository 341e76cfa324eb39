/*
 * Stores one integer version per service type in a table whose name is the prefix plus the stack,
 * keyed by the service type's string form. create builds the table, waits for it to become
 * available, then sets throughput to 1 read and 1 write unit. updateVersion writes an item's
 * VERSION attribute, and getVersionForService reads it back.
 */
package zennolia.framework.model.db

import awscala.dynamodbv2._
import zennolia.framework.model.db.ServicesDBVersionType.ServicesDBVersionType

class DynamoDBServicesVersionsTable(m_dynamoDB: DynamoDB, stack: String)
  extends NoSQLTable(m_dynamoDB, DynamoDBServicesVersionsTable.TABLE_NAME_PREFIX + stack) {

  def updateVersion(serviceType: ServicesDBVersionType, newVersion: Int): Unit = {
    // put replaces any existing item with the same key, so writing a version twice leaves only the
    // later value.
    m_table.put(serviceType.toString, DynamoDBServicesVersionsTable.VERSION -> newVersion)(dynamoDB)
  }

  def getVersionForService(serviceType: ServicesDBVersionType): Option[Int] = {
    val serviceItemOption = m_table.getItem(serviceType.toString)(dynamoDB)
    // Gives None when there is no item for the service type, but an item without a numeric VERSION
    // attribute throws rather than returning None.
    serviceItemOption.map{ serviceItem =>
      val versionAttribute = serviceItem.attributes.find(attribute => attribute.name == DynamoDBServicesVersionsTable.VERSION)
      val version = versionAttribute match {
        case Some(attribute) => {
          attribute.value match {
            // Only the number field is read. A non-integer string throws on toInt.
            case AttributeValue(_, _, Some(value), _, _, _, _, _, _) => value.toInt
            case _ => throw new RuntimeException("error in IdentifierToUserIDTable while parsing messages")
          }
        }
        case None => throw new RuntimeException("error in IdentifierToUserIDTable while parsing messages")
      }
      version
    }
  }
}

object DynamoDBServicesVersionsTable {

  val TABLE_NAME_PREFIX = "DynamoDBServicesVersionsTable_"

  val SERVICE_TYPE = "SERVICE_TYPE" // Hash_PK
  val VERSION       = "VERSION"

  val READ_CAPACITY_UNITS = 1
  val WRITE_CAPACITY_UNITS = 1

  def create(dynamoDB: DynamoDB, stack: String): Unit = {
    val TABLE_NAME = TABLE_NAME_PREFIX + stack

    val HASH_PK = SERVICE_TYPE -> AttributeType.String
    DynamoDBUtils.createTableAndWaitForTableToBecomeAvailable(dynamoDB, TABLE_NAME, HASH_PK)
    // get throws if the table still cannot be found after the wait.
    val newTable = dynamoDB.table(TABLE_NAME).get
    dynamoDB.updateTableProvisionedThroughput(newTable, new ProvisionedThroughput(READ_CAPACITY_UNITS, WRITE_CAPACITY_UNITS))
  }

}
