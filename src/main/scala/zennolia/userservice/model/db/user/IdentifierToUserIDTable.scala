/*
 * Stores and reads mappings from an identifier to a user ID in a DynamoDB table keyed only by the
 * identifier, named with a fixed prefix plus a stack suffix. The companion creates the table, and
 * each instance reads and writes it, with every operation running in a Future on the caller's
 * ExecutionContext. Lookups yield None for an unknown identifier and fail the Future when the
 * stored user ID is missing or not a string.
 */
package zennolia.userservice.model.db.user

import awscala.dynamodbv2._
import zennolia.framework.model.db.NoSQLTable

import scala.concurrent.{ExecutionContext, Future}

case class IdentifierToUserID(identifier: String, userID: String)

object IdentifierToUserIDTable {
  val TABLE_NAME_PREFIX = "IdentifierToUserIDTable_"

  val IDENTIFIER = "IDENTIFIER"
  val USER_ID = "USER_ID"

  /**
   * Builds the same table name as the class constructor, so both must be given the same stack.
   */
  def create(dynamoDB: DynamoDB, stack: String): Unit = {
    dynamoDB.createTable(
      name = TABLE_NAME_PREFIX + stack,
      hashPK = IDENTIFIER -> AttributeType.String
    )
  }
}

class IdentifierToUserIDTable(m_dynamoDB: DynamoDB, stack: String)
  extends NoSQLTable(m_dynamoDB, s"${IdentifierToUserIDTable.TABLE_NAME_PREFIX}$stack") {

  def put(identifierToUserID: IdentifierToUserID)(implicit ec: ExecutionContext): Future[Unit] = Future {
    //    write identifier-to-user mapping to dynamodb
    val IdentifierToUserID(identifier, userID) = identifierToUserID
    // Writing an existing identifier replaces its earlier user ID.
    m_table.put(
      identifier,
      IdentifierToUserIDTable.USER_ID -> userID
    )
  }

  def getUserIDByIdentifier(identifier: String)(implicit ec: ExecutionContext): Future[Option[IdentifierToUserID]] =
    Future {
      m_table.getItem(identifier) map { identifierToUserIDItem =>
        val userIDAttribute = identifierToUserIDItem.attributes.find(_.name == IdentifierToUserIDTable.USER_ID)
        userIDAttribute match {
          case Some(attributeValue) =>
            // Only a string attribute gives Some here; any other type falls to the exception.
            attributeValue.value.s match {
              case Some(userID) => IdentifierToUserID(identifier, userID)
              case None => throw new RuntimeException("error in IdentifierToUserIDTable while parsing messages")
            }

          case None => throw new RuntimeException("error in IdentifierToUserIDTable while parsing messages")
        }
      }
    }

  def deleteIdentifier(identifier: String)(implicit ec: ExecutionContext): Future[Unit] = Future(m_table.deleteItem(identifier))

}
