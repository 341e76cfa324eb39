/*
 * Runs the framework's own schema upgrade. It reads the framework version from
 * DynamoDBVersionTable, applies the numbered steps past that version in order, and records
 * FrameworkSettings.DYNAMO_DB_VERSION. Unlike the per-service routine, a stored version newer than
 * the code only logs to stderr, and an equal version does nothing.
 */
package zennolia.framework.model.db

import awscala.dynamodbv2.DynamoDB
import zennolia.framework.model.db.rps.BroadcastIDToBuildingIDsTable
import zennolia.framework.model.settings.FrameworkSettings

object DynamoDBUpgradeRoutine {

  def run(awsRegion: String, stack: String) = {
    val dynamoDB = DynamoDBFactory.at(awsRegion)
    upgradeRoutine(dynamoDB, stack)
  }

  def upgradeRoutine(dynamoDB: DynamoDB, stack: String) = {
    val currentDynamoDBVersion = FrameworkSettings.DYNAMO_DB_VERSION
    val dynamoDBVersionTable = new DynamoDBVersionTable(dynamoDB, stack)
    dynamoDBVersionTable.getVersion match {
      case Some(currentDBVersion) => {
        // If old instances are still running, they should not fail
        // and they should not update version number
        if (currentDBVersion < currentDynamoDBVersion) {
          println(s"Running framework Dynamo DB upgrade from: $currentDBVersion to $currentDynamoDBVersion")
          val updates = getDynamoDBUpdates(currentDBVersion)
          updates.foreach(_(dynamoDB, stack))
          // This runs only after every step has finished. If a step throws, the old version stays,
          // and the next run retries from it, including steps that already succeeded.
          dynamoDBVersionTable.updateVersion(currentDBVersion.toString, currentDynamoDBVersion.toString)
        }
        else if (currentDBVersion > currentDynamoDBVersion) {
          System.err.println("version is greater than version in dynamo db")
        }
      }
      case None => throw new RuntimeException("cannot fetch Dynamo DB Version")
    }
  }

  def getDynamoDBUpdates(version: Int): List[(DynamoDB, String) => Unit] = {
    val dynamoDBUpdates: List[(DynamoDB, String) => Unit] = List(
      dbUpdateVersion1, dbUpdateVersion2, dbUpdateVersion3, dbUpdateVersion4
    )
    // For example, stored version 1 drops dbUpdateVersion1 and runs versions 2 to 4, while stored
    // version 4 or higher runs nothing.
    dynamoDBUpdates.drop(version)
  }

  def dbUpdateVersion1(dynamoDB: DynamoDB, stack: String) = {
  }

  def dbUpdateVersion2(dynamoDB: DynamoDB, stack: String) = {
    BroadcastIDToBuildingIDsTable.create(dynamoDB, stack)
  }

  /**
   * Creates the services versions table and seeds USER_SERVICE at 0, so the per-service routine
   * finds a stored version instead of throwing "cannot fetch".
   */
  def dbUpdateVersion3(dynamoDB: DynamoDB, stack: String) = {
    DynamoDBServicesVersionsTable.create(dynamoDB, stack)
    val dynamoDBServicesVersionsTable = new DynamoDBServicesVersionsTable(dynamoDB, stack)
    dynamoDBServicesVersionsTable.updateVersion(ServicesDBVersionType.USER_SERVICE, 0)
  }

  def dbUpdateVersion4(dynamoDB: DynamoDB, stack: String) = {
    val dynamoDBServicesVersionsTable = new DynamoDBServicesVersionsTable(dynamoDB, stack)
    dynamoDBServicesVersionsTable.updateVersion(ServicesDBVersionType.FDX_SERVICE, 0)
  }

}
