/*
 * Reads and writes rows of the fingerprints table through Slick, using the MySQL database passed
 * in at construction. Methods ending in DBAction or Query only build actions or queries, so
 * callers can compose them further. The remaining methods run their action on that database and
 * return a Future.
 */
package zennolia.framework.model.db.rps

import slick.driver.MySQLDriver
import slick.driver.MySQLDriver.api._
import zennolia.framework.model.rps.Fingerprint
import scala.concurrent.Future

class FingerprintsTable(m_db: MySQLDriver.api.Database) extends TableQuery(new FingerprintsTableScheme(_)) {
  def findByID = this.findBy(_.id)

  //db actions

  def insertFingerprintDBAction(fingerprint: Fingerprint): DBIO[Long] = {
    // returning(map(_.id)) makes the insert yield the generated primary key rather than an
    // affected-row count.
    this.returning(this.map(_.id)) += fingerprint
  }

  /**
   * A Query rather than an action is returned, so callers can still add filters, delete, or call
   * result.
   */
  def getFingerprintsByUserIDAndAddressIDQuery(userID: Int,
                                               addressID: Long): Query[FingerprintsTableScheme, Fingerprint, Seq] = {
    this
      .filter(row => row.userID === userID && row.addressID === addressID)
  }

  def deleteAllDBAction(fingerprintsIDs: Seq[Long]): DBIO[Int] = {
    this
      .filter(_.id inSetBind fingerprintsIDs)
      .delete
  }

  //methods

  def insertFingerprint(fingerprint: Fingerprint): Future[Long] = {
    val insertFingerprintAction = insertFingerprintDBAction(fingerprint)
    m_db.run(insertFingerprintAction)
  }

  def getFingerprintsWithDeviceInfoByAddressesIDs(addressesIDs: Seq[Long])
  : Future[Seq[Fingerprint]] = {
    val getFingerprintsWithDeviceInfoByAddressesIDsDBAction =
      this
        .filter(row =>
          row.addressID.inSetBind(addressesIDs) &&
          row.deviceInfoID.?.isDefined)
        .result
    m_db.run(getFingerprintsWithDeviceInfoByAddressesIDsDBAction)
  }

  def getFingerprintsByFingerprintIDs(fingerprintIDs: Seq[Long])
  : Future[Seq[Fingerprint]] = {
    val getFingerprintsByFingerprintIDsDBAction =
      this
        .filter(_.id inSetBind fingerprintIDs)
        .result
    m_db.run(getFingerprintsByFingerprintIDsDBAction)
  }

}
