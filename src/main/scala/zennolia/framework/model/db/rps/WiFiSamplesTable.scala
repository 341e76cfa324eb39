/*
 * Maps rows of the MySQL table wifisamplestable to WiFiSample values with Slick and queries them.
 * Reads run at once on the held database and return Futures. Inserts and deletes return unrun DBIO
 * actions that the caller must run, so they can be combined with other actions.
 */
package zennolia.framework.model.db.rps

import zennolia.framework.model.rps.WiFiSample
import slick.driver.MySQLDriver.api._
import slick.lifted.ProvenShape

import scala.concurrent.Future

class WiFiSampleTableScheme(tag: Tag) extends Table[WiFiSample](tag, "wifisamplestable") {
  // Columns
  def id: Rep[Long] = column[Long]("ID", O.PrimaryKey, O.AutoInc)

  def fingerprintId: Rep[Long] = column[Long]("FINGERPRINT_ID")
  def SSID: Rep[String] = column[String]("SSID")
  def BSSID: Rep[String] = column[String]("BSSID")
  def RSSI: Rep[Int] = column[Int]("RSSI")
  def isConnected: Rep[Boolean] = column[Boolean]("IS_CONNECTED")

  /**
   * Every column is lifted with .? so each WiFiSample field is an Option. A sample with id None
   * leaves the auto-increment column to assign the key on insert.
   */
  override def * : ProvenShape[WiFiSample] = (id.?, fingerprintId.?, SSID.?, BSSID.?, RSSI.?, isConnected.?) <>
    (WiFiSample.tupled, WiFiSample.unapply)
}

class WiFiSamplesTable(m_db: slick.driver.MySQLDriver.backend.DatabaseDef) extends TableQuery[WiFiSampleTableScheme](new WiFiSampleTableScheme(_)) {

  def findByID = this.findBy(_.id)
  def findByFingerprintID = this.findBy(_.fingerprintId)

  // DB Actions
  // Get wifisample by ID DB Action
  def getWiFiSampleByID(id: Long): Future[WiFiSample] = {
    // head makes the Future fail when no row has this ID, instead of yielding an empty result.
    val getWiFiSampleByIDDBAction = findByID(id).result.head
    m_db.run(getWiFiSampleByIDDBAction)
  }

  // Get wifisamples by fingerprint ID DB Action
  def getWiFiSamplesByFingerprintID(fingerprintID: Long): Future[Seq[WiFiSample]] = {
    val getWiFiSamplesByFingerprintIDDBAction = findByFingerprintID(fingerprintID).result
    m_db.run(getWiFiSamplesByFingerprintIDDBAction)
  }

  def getWifiSamplesByFingerprintIDs(fingerprintIDs: Seq[Long]): Future[Seq[WiFiSample]] = {
    val getWifiSamplesByFingerprintIDsDBAction = this.filter(_.fingerprintId.inSetBind(fingerprintIDs)).result
    m_db.run(getWifiSamplesByFingerprintIDsDBAction)
  }

  // Insert wifisample DB action
  def insertWiFiSampleDBAction(wifiSample: WiFiSample): DBIO[Int] = {
    // Gives the inserted row count once run.
    this += wifiSample
  }

  // Insert wifisamples DB action
  def insertWiFiSamplesDBAction(wifiSamples: Seq[WiFiSample]): DBIO[Option[Int]] = {
    // The count is an Option because a batch insert may not report how many rows it wrote.
    this ++= wifiSamples
  }

  // Delete all wifisamples with the given ID's DB Action
  def deleteAllDBAction(wifisamplesIDs: Seq[Long]): DBIO[Int] = {
    // Gives the number of rows removed once run.
    this.filter(_.id.inSetBind(wifisamplesIDs)).delete
  }
}
