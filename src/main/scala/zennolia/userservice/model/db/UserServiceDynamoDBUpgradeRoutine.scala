/*
 * Gives a base DynamoDB upgrade routine the user-service version type, the configured target
 * version and a list of update functions. The list's one entry creates the IdentifierToUserIDTable
 * for the stack it is given.
 */
package zennolia.userservice.model.db

import awscala.dynamodbv2.DynamoDB
import zennolia.framework.model.db.{DynamoDBUpgradeBaseRoutine, ServicesDBVersionType}
import zennolia.userservice.configuration.GlobalSettings
import zennolia.userservice.model.db.user.IdentifierToUserIDTable

object UserServiceDynamoDBUpgradeRoutine extends DynamoDBUpgradeBaseRoutine
{
    override val m_servicesDBVersionType: ServicesDBVersionType.Value = ServicesDBVersionType.USER_SERVICE
    override val m_currentDynamoDBVersion: Int = GlobalSettings.DYNAMO_DB_VERSION

    override val m_dynamoDBUpdates: List[(DynamoDB, String) => Unit] = List(
        dbUpdateVersion1
    )

    /**
     * Matches the list's (DynamoDB, String) function type, so it can be listed without extra
     * wrapping.
     */
    def dbUpdateVersion1(dynamoDB: DynamoDB, stack: String): Unit =
    {
        IdentifierToUserIDTable.create(dynamoDB, stack)
    }
}
