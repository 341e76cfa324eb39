/*
 * Stores TriggersSnapshot records in a MySQL table through Slick and wraps their inserts, lookups
 * and deletes. The two mapper objects store the strategy and trigger types as Int columns holding
 * each value's id, and the table scheme imports them so those columns can be typed.
 * TriggersSnapshotsTable pairs the query with a database handle: methods ending in DBAction return
 * unrun actions that callers can compose, while the others run them on m_db and return Futures.
 */
package zennolia.framework.model.db.rps

import com.github.tototoshi.slick.MySQLJodaSupport._
import org.joda.time.DateTime
import zennolia.framework.model.rps.HarvestingStrategyType.HarvestingStrategyType
import zennolia.framework.model.rps.TriggerType.TriggerType
import zennolia.framework.model.rps.{HarvestingStrategyType, TriggerType, TriggersSnapshot}
import slick.driver.MySQLDriver
import slick.driver.MySQLDriver.api._
import slick.lifted.ProvenShape

object HarvestingStrategyTypeMapper {

  /**
   * Values are stored by id, so renumbering HarvestingStrategyType values changes the meaning of
   * rows already saved.
   */
  implicit val harvestingStrategyTypeMapper = MappedColumnType.base[HarvestingStrategyType, Int](
    harvestingStrategyType => harvestingStrategyType.id,
    id => HarvestingStrategyType(id)
  )

}

object TriggerTypeMapper {

  implicit val triggerTypeMapper = MappedColumnType.base[TriggerType, Int](
    triggerType => triggerType.id,
    id => TriggerType(id)
  )

}

class TriggersSnapshotsTableScheme(tag: Tag) extends Table[TriggersSnapshot](tag, "triggerssnapshotstable") {

  import HarvestingStrategyTypeMapper._
  import TriggerTypeMapper._

  def id = column[Long]("ID", O.PrimaryKey, O.AutoInc)

  def harvestingStrategyType = column[HarvestingStrategyType]("HARVESTING_STRATEGY_TYPE")

  def causingTriggerType = column[TriggerType]("CAUSING_TRIGGER_TYPE")

  def wifiConnectedDuration = column[Long]("WIFI_CONNECTION_DURATION")

  def deviceStillDuration = column[Long]("DEVICE_STILL_DUTATION")

  def chargingDuration = column[Long]("CHARGING_DURATION")

  def deviceNonInteractiveDuration = column[Long]("DEVICE_NON_INTERACTIVE_DURATION")

  def distanceFromAddressID = column[Float]("DISTANCE_FROM_ADDRESS_ID")

  def deviceCaptureTime = column[DateTime]("DEVICE_CAPTURE_TIME")

  /**
   * Each column is lifted with .? so every TriggersSnapshot field is an Option; because id is
   * AutoInc, Slick leaves it out of inserts.
   */
  def * : ProvenShape[TriggersSnapshot] =
    (id.?, harvestingStrategyType.?, causingTriggerType.?, wifiConnectedDuration.?, deviceStillDuration.?, chargingDuration.?, deviceNonInteractiveDuration.?, distanceFromAddressID.?, deviceCaptureTime.?) <>
      (TriggersSnapshot.tupled, TriggersSnapshot.unapply)
}

class TriggersSnapshotsTable(m_db: MySQLDriver.backend.DatabaseDef) extends TableQuery(new TriggersSnapshotsTableScheme(_)) {

  def findByID = this.findBy(_.id)

  /**
   * @return database action which inserts a triggers snapshot into db when executed
   */
  def insertTriggersSnapshotDBAction(triggersSnapshot: TriggersSnapshot): DBIO[Long] = {
    // Returning the id column makes the action yield the generated key rather than the
    // affected-row count.
    this.returning(this.map(_.id)) += triggersSnapshot
  }

  /**
   * @return ID of created triggers snapshot
   */
  def insertTriggersSnapshot(triggersSnapshot: TriggersSnapshot) = {
    val insertTriggersSnapshotAction = insertTriggersSnapshotDBAction(triggersSnapshot)
    m_db.run(insertTriggersSnapshotAction)
  }

  /**
   * @return Triggers snapshot that matched given ID
   */
  def getTriggerSnapshotByID(triggersSnapshotID: Long) = {
    // head fails the Future with NoSuchElementException when no row has this ID.
    val getTriggersSnapshotByIDDBAction = this.findByID(triggersSnapshotID).result.head
    m_db.run(getTriggersSnapshotByIDDBAction)
  }

  /**
   * @return Future which resolves to sequence of triggers snapshots that matched given IDs
   */
  def getTriggersSnapshotsByIDs(triggersSnapshotsIDs: Seq[Long]) = {
    // IDs with no row are simply absent, and the result is not ordered to match the input.
    val getTriggersSnapshotsByIDsDBAction = this.filter(_.id.inSetBind(triggersSnapshotsIDs)).result
    m_db.run(getTriggersSnapshotsByIDsDBAction)
  }

  /**
   * @return database action which deletes triggers with given ids when executed
   */
  def deleteAllDBAction(triggersIDs: Seq[Long]): DBIO[Int] = {
    // Yields how many rows were deleted.
    this.filter(_.id.inSetBind(triggersIDs)).delete
  }

}
