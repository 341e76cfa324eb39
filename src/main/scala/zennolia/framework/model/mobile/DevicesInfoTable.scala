/*
 * Stores and reads DeviceInfo records in a MySQL table through Slick, using the database handle
 * passed to DevicesInfoTable. DevicesInfoTableScheme defines the columns and the row mapping, and
 * MobilePlatformTypeMapper stores the platform enum as its Int id. Each method builds one Slick
 * action and runs it as a Future, so separate calls share no transaction.
 */
package zennolia.framework.model.mobile

import zennolia.core.model.mobile.{DeviceInfo, MobilePlatformType}
import slick.driver.MySQLDriver.api._

import scala.concurrent.Future

object MobilePlatformTypeMapper {
  /**
   * Reading an Int with no matching MobilePlatformType value throws when that row is loaded.
   */
  implicit val mobilePlatformTypeMapper = MappedColumnType.base[MobilePlatformType.MobilePlatformType, Int](
    e => e.id,
    i => MobilePlatformType(i)
  )
}

class DevicesInfoTable (m_db : Database) extends TableQuery(new DevicesInfoTableScheme(_)) {

  import MobilePlatformTypeMapper._
  
  def findByID = this.findBy(_.id)
  def findByDeviceID = this.findBy(_.deviceID)
  
  /**
    * Get DeviceInfo
    */
  def getDeviceInfoByID(id: Long): Future[DeviceInfo] = {
    
    // head fails the Future when no row has this id; getDeviceInfoOptionByID yields None instead.
    val getDeviceInfoByIDAction = findByID(id).result.head
    
    m_db.run(getDeviceInfoByIDAction)
  }
  
  /**
    * Get DeviceInfo
    */
  def getDeviceInfoOptionByID(id: Long): Future[Option[DeviceInfo]] = {
    
    val getDeviceInfoOptionByIDAction = findByID(id).result.headOption
    
    m_db.run(getDeviceInfoOptionByIDAction)
  }
  
  /**
    * Get DeviceInfo by DeviceID
    */
  def getDeviceInfoByDeviceID(deviceID: String): Future[Seq[DeviceInfo]] = {
    
    val getDeviceInfoByDeviceIDAction = findByDeviceID(deviceID).result
    
    m_db.run(getDeviceInfoByDeviceIDAction)
  }
  
  // Only the platform version and the user ID are updated
  def updateDeviceInfo(id: Long, deviceInfo: DeviceInfo): Future[Int] = {
    // deviceInfo.userID must be defined, since .get throws before any query runs; the Int result
    // counts the changed rows, 0 for an unknown id.
    val update = this.filter(_.id === id)
      .map(dInfo =>
        (dInfo.platformVersion, dInfo.userID)
      ).update((deviceInfo.platformVersion, deviceInfo.userID.get))
    
    m_db.run(update)
  }
  
  def insertDeviceInfo(deviceInfo: DeviceInfo): Future[Long] = {
    
    // The ID column is AutoInc, so deviceInfo's own id is not written and the key assigned by the
    // database is returned.
    val insert = this.returning(this.map(_.id)) += deviceInfo
    
    m_db.run(insert)
  }
  
  def getDevicesByIDs(IDs: Seq[Long]): Future[Seq[DeviceInfo]] = {
    
    val getDevicesByIDsDBAction =
      // Rows come back in database order, not in the order of IDs, and a repeated id matches its
      // row only once.
      this.filter(_.id.inSetBind(IDs)).result
    
    m_db.run(getDevicesByIDsDBAction)
  }
}

class DevicesInfoTableScheme(tag: Tag) extends Table[DeviceInfo](tag, "devicesinfotable") {
  
  import MobilePlatformTypeMapper._
  
  def id: Rep[Long] = column[Long]("ID", O.PrimaryKey, O.AutoInc)
  def deviceID: Rep[String] = column[String]("DEVICE_ID")
  def manufacturer: Rep[String] = column[String]("MANUFACTURER")
  def model: Rep[String] = column[String]("MODEL")
  def platform: Rep[MobilePlatformType.MobilePlatformType] = column[MobilePlatformType.MobilePlatformType]("PLATFORM")
  def platformVersion: Rep[String] = column[String]("PLATFORM_VERSION")
  def userID: Rep[Int] = column[Int]("USER_ID")
  
  /**
   * The tuple order must match DeviceInfo's fields; the columns marked .? map to Option fields in
   * DeviceInfo.
   */
  def * = (id.?, deviceID, manufacturer.?, model.?, platform, platformVersion, userID.?) <>(DeviceInfo.tupled, DeviceInfo.unapply)
  
}
