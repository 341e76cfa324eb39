/*
 * Reads and replaces the version record kept in a per-stack table, for example
 * DynamoDBVersionTable_prod for stack prod.
 */
package zennolia.framework.model.db

import awscala.dynamodbv2.{Attribute, DynamoDB}
import com.amazonaws.services.dynamodbv2.model.Select

class DynamoDBVersionTable(m_dynamoDB: DynamoDB, stack: String)
  extends NoSQLTable(
    m_dynamoDB,
    s"DynamoDBVersionTable_$stack"
  ) {

  val VERSION = "VERSION"

  def getVersion(): Option[Int] = {
    // Takes the first scanned item. An empty table makes head throw, and a non-numeric VERSION
    // string makes toInt throw.
    val versionItem =
      m_table.scan(
        Seq(Nil: _*), Select.ALL_ATTRIBUTES, Nil, 1000, 0, 1)(dynamoDB).head
    val versionAttribute = versionItem.attributes.find(p => p.name == VERSION)

    versionAttribute match {
      case Some(attribute : Attribute) if attribute.value != null =>
        attribute.value.s.map(_.toInt)
      case _ =>
        None
    }
  }

  def updateVersion(previousVersion: String, newVersion: String) = {
    // Version strings serve as hash keys, so the old item is deleted and then a new item is put
    // under the new key.
    m_table.delete(previousVersion)(dynamoDB)
    m_table.put(newVersion, Seq(): _*)(dynamoDB)
  }
}
