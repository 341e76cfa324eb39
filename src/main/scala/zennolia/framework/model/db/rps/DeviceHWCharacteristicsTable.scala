/*
 * Wraps a Slick query on the device hardware characteristics table and runs each action on the
 * database given to the constructor, returning a Future. RSSI limits are written by a raw MySQL
 * upsert that only widens the stored range. The other methods read the highest device ID, one row
 * by ID, or the rows for a set of IDs.
 */
package zennolia.framework.model.db.rps

import zennolia.framework.model.rps.DeviceHWCharacteristics
import slick.driver.MySQLDriver.api._
import slick.driver.MySQLDriver.backend.DatabaseDef

import scala.concurrent.Future

class DeviceHWCharacteristicsTable(m_db: DatabaseDef) extends TableQuery(new DeviceHWCharacteristicsTableSchema(_)) {

	/**
	  * Smart insert or update WiFi RSSI Min / Max values, depending on current values.
	  * This method assumes that -127 is LOWER than 0 which is LOWER than 127.
	  */
	def insertOrUpdateWiFiRSSILimits(deviceInfoID: Long, minWiFiRSSI: Option[Int], maxWiFiRSSI: Option[Int]): Future[Int] = {

		// A new ID is inserted as given. An existing ID keeps its min unless the new value is
		// lower, and keeps its max unless the new value is higher: a stored min of -60 with a new
		// -70 becomes -70. A None binds as NULL; comparing a stored value with NULL is not true,
		// so the stored value stays.
		val sql = sqlu"""INSERT INTO `devicehwcharacteristicstable` (`DEVICE_INFO_ID`, `MIN_WIFI_RSSI`, `MAX_WIFI_RSSI`) 
                            VALUES ($deviceInfoID, $minWiFiRSSI, $maxWiFiRSSI)
                   ON DUPLICATE KEY UPDATE 
                            MIN_WIFI_RSSI = CASE when MIN_WIFI_RSSI is null OR MIN_WIFI_RSSI > $minWiFiRSSI THEN $minWiFiRSSI ELSE MIN_WIFI_RSSI END,
                        	MAX_WIFI_RSSI = CASE when MAX_WIFI_RSSI is null OR MAX_WIFI_RSSI < $maxWiFiRSSI THEN $maxWiFiRSSI ELSE MAX_WIFI_RSSI END"""

		m_db.run(sql)

	}

	/**
	 * SQL MAX over an empty table is NULL, which comes back as None.
	 */
	def getMaxDeviceInfoID(): Future[Option[Long]] = m_db.run(this.map(dev => dev.deviceInfoID).max.result)

	def getDeviceHWCharacteristicsOption(deviceInfoID: Long): Future[Option[DeviceHWCharacteristics]] = {

		// The ID is the primary key, so there is at most one match; headOption gives None when the
		// ID is absent.
		val getAction = this.findBy(_.deviceInfoID).applied(deviceInfoID).result.headOption

		m_db.run(getAction)

	}

	def getDevicesByIDs(IDs: Seq[Long]) = {

		val getDevicesByIDsDBAction = this.filter(_.deviceInfoID inSetBind IDs).result

		m_db.run(getDevicesByIDsDBAction)

	}

}
