/*
 * Maps the fingerprintstable columns onto Fingerprint, with Joda DateTime columns supported
 * through the MySQLJodaSupport import. Each column is lifted to Option, so a Fingerprint is built
 * from ten optional values.
 */
package zennolia.framework.model.db.rps

import slick.driver.MySQLDriver.api._
import slick.lifted.ProvenShape
import com.github.tototoshi.slick.MySQLJodaSupport._
import org.joda.time.DateTime
import zennolia.framework.model.rps.Fingerprint

class FingerprintsTableScheme(tag: Tag)
  extends Table[Fingerprint](tag, "fingerprintstable") {

  def id: Rep[Long] = column[Long]("ID", O.PrimaryKey, O.AutoInc)
  def captureTime: Rep[DateTime] = column[DateTime]("CAPTURE_TIME")
  def userID: Rep[Int] = column[Int]("USER_ID")
  def longitude: Rep[Double] = column[Double]("LONGITUDE")
  def latitude: Rep[Double] = column[Double]("LATITUDE")
  def provider: Rep[String] = column[String]("PROVIDER")
  def accuracy: Rep[Float] = column[Float]("ACCURACY")
  def addressID: Rep[Long] = column[Long]("ADDRESS_ID")
  def deviceInfoID: Rep[Long] = column[Long]("DEVICE_INFO_ID")
  def triggersSnapshotID: Rep[Long] = column[Long]("TRIGGERS_SNAPSHOT_ID")

  /**
   * Because every column is read with .?, a NULL in any column becomes None instead of failing the
   * read. The tuple order must match Fingerprint's fields, since tupled and unapply map them by
   * position.
   */
  override def * : ProvenShape[Fingerprint] =
    (
      id.?,
      captureTime.?,
      userID.?,
      longitude.?,
      latitude.?,
      provider.?,
      accuracy.?,
      addressID.?,
      deviceInfoID.?,
      triggersSnapshotID.?
    ) <> (Fingerprint.tupled, Fingerprint.unapply)
}
