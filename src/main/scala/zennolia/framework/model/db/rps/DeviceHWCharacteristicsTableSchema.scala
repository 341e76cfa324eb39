/*
 * Maps table rows, keyed by device info ID, to DeviceHWCharacteristics with two RSSI limit
 * columns.
 */
package zennolia.framework.model.db.rps

import zennolia.framework.model.rps.DeviceHWCharacteristics
import slick.driver.MySQLDriver.api._
import slick.lifted.ProvenShape

class DeviceHWCharacteristicsTableSchema(tag: Tag) extends Table[DeviceHWCharacteristics](tag, "devicehwcharacteristicstable") {

	//id
	def deviceInfoID = column[Long]("DEVICE_INFO_ID", O.PrimaryKey)

	//characteristics
	def minWiFiRSSI = column[Int]("MIN_WIFI_RSSI")
	def maxWiFiRSSI = column[Int]("MAX_WIFI_RSSI")

	/**
	 * The .? projections read NULL RSSI columns as None, matching the NULLs the upsert can store.
	 */
	override def * : ProvenShape[DeviceHWCharacteristics] = (deviceInfoID, minWiFiRSSI.?, maxWiFiRSSI.?) <> (DeviceHWCharacteristics.tupled, DeviceHWCharacteristics.unapply)

}
