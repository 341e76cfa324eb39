/*
 * Upgrades one service's tables by running, in list order, the update steps beyond the version
 * stored for that service, then storing the implementer's target version. Implementers supply the
 * step list, the target version and the service type. run builds the client from a region string
 * and delegates to upgradeRoutine.
 */
package zennolia.framework.model.db

import awscala.dynamodbv2.DynamoDB
import zennolia.framework.model.db.ServicesDBVersionType.ServicesDBVersionType

trait DynamoDBUpgradeBaseRoutine {

  val m_currentDynamoDBVersion: Int
  val m_dynamoDBUpdates: List[(DynamoDB, String) => Unit]
  val m_servicesDBVersionType : ServicesDBVersionType

  def run(awsRegion: String, stack: String): Unit = {
    val dynamoDB = DynamoDBFactory.at(awsRegion)
    upgradeRoutine(dynamoDB, stack)
  }

  def upgradeRoutine(dynamoDB: DynamoDB, stack: String): Unit = {
    val dynamoDBServicesVersionsTable = new DynamoDBServicesVersionsTable(dynamoDB, stack)
    dynamoDBServicesVersionsTable.getVersionForService(m_servicesDBVersionType) match {
      case Some(currentDBVersion) =>
        // A stored version newer than this code's target aborts before any step runs. Equal
        // versions run no steps but still rewrite the version.
        if (currentDBVersion > m_currentDynamoDBVersion){
          throw new RuntimeException(
            s"Current version : $m_currentDynamoDBVersion is greater than version in DynamoDB : $currentDBVersion")
        }
        println(s"Running Dynamo DB upgrade from: $currentDBVersion to $m_currentDynamoDBVersion")
        val updates = getDynamoDBUpdates(currentDBVersion)
        updates.foreach(_(dynamoDB, stack))
        dynamoDBServicesVersionsTable.updateVersion(m_servicesDBVersionType, m_currentDynamoDBVersion)
      case None => throw new RuntimeException("cannot fetch Dynamo DB Version")
    }
  }

  /**
   * Entry i moves the schema to version i+1. For example, stored version 2 with five entries runs
   * the entries at indices 2 to 4.
   */
  def getDynamoDBUpdates(version: Int): List[(DynamoDB, String) => Unit] = m_dynamoDBUpdates.drop(version)

}
