/*
 * Checks the RPS and device tables on the shared MariaDB schema, and the JSON formats of
 * FusedProtocol and UsersProtocol. The tables covered are trigger snapshots, fingerprints, WiFi
 * samples, device hardware RSSI limits and device info, plus a per-run DynamoDB table that maps
 * broadcast ids to building ids. The fingerprint test builds a chain: a snapshot, fingerprints
 * that point to it, and samples that point to a fingerprint. It then deletes the chain
 * child-first.
 */
package zennolia.framework

import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{AfterClass, Test}
import spray.json._
import slick.driver.MySQLDriver.api._
import zennolia.core.model.mobile.{DeviceInfo, MobilePlatformType}
import zennolia.framework.FrameworkTestSupport._
import zennolia.framework.model.db.DynamoDBUtils
import zennolia.framework.model.db.rps._
import zennolia.framework.model.mobile.DevicesInfoTable
import zennolia.framework.model.rps._
import zennolia.framework.model.rps.protocol._
import zennolia.framework.model.users._

object RPSAndDevicesTablesTest {
  @AfterClass def stop(): Unit = dropSchema()
}

class RPSAndDevicesTablesTest {

  /**
   * A fixed instant, so the expected rows are the same on every run.
   */
  val time = new DateTime(1700000000000L)

  @Test def fingerprintsWithTheirSamplesAndTriggers(): Unit = {
    val triggers = new TriggersSnapshotsTable(db)
    val snapshot = TriggersSnapshot(None, Some(HarvestingStrategyType.PASSIVE), Some(TriggerType.CHARGING), Some(1L), Some(2L),
      Some(3L), Some(4L), Some(5.5f), Some(time))
    // Reading the snapshot back gives the inserted row with only the id filled in, the float and
    // the timestamp included.
    val snapshotID = await(triggers.insertTriggersSnapshot(snapshot))
    assertEquals(snapshot.copy(id = Some(snapshotID)), await(triggers.getTriggerSnapshotByID(snapshotID)))

    val fingerprints = new FingerprintsTable(db)
    val fingerprint = Fingerprint(None, Some(time), Some(7), Some(34.78), Some(32.08), Some("gps"), Some(3.5f), Some(11L), Some(21L), Some(snapshotID))
    val withDevice = await(fingerprints.insertFingerprint(fingerprint))
    // The same fingerprint is stored a second time without its device info id.
    val withoutDevice = await(fingerprints.insertFingerprint(fingerprint.copy(deviceInfoID = None)))
    // The lookup with device info by address 11 returns only the fingerprint that has a device id.
    assertEquals(Seq(fingerprint.copy(id = Some(withDevice))), await(fingerprints.getFingerprintsWithDeviceInfoByAddressesIDs(Seq(11L))))
    assertEquals(Set(withDevice, withoutDevice), await(fingerprints.getFingerprintsByFingerprintIDs(Seq(withDevice, withoutDevice))).flatMap(_.id).toSet)
    // The query by user 7 and address 11 counts both fingerprints, with or without a device.
    assertEquals(2, await(db.run(fingerprints.getFingerprintsByUserIDAndAddressIDQuery(7, 11L).result)).size)

    val samples = new WiFiSamplesTable(db)
    val sample = WiFiSample(None, Some(withDevice), Some("home"), Some("aa:bb"), Some(-60), Some(true))
    // Both samples go in as one DB action, and both point to the fingerprint withDevice.
    await(db.run(samples.insertWiFiSamplesDBAction(Seq(sample, sample.copy(ssid = Some("office"), isConnected = Some(false))))))
    val stored = await(samples.getWiFiSamplesByFingerprintID(withDevice))
    assertEquals(Set("home", "office"), stored.flatMap(_.ssid).toSet)
    // Expects the first sample returned to be the "home" one, inserted first.
    assertEquals(sample.copy(id = stored.head.id), await(samples.getWiFiSampleByID(stored.head.id.get)))
    // Both samples belong to withDevice, and withoutDevice has none, so two are found.
    assertEquals(2, await(samples.getWifiSamplesByFingerprintIDs(Seq(withDevice, withoutDevice))).size)

    // Each delete action returns the number of rows it removed: two samples, then two
    // fingerprints, then one snapshot.
    assertEquals(2, await(db.run(samples.deleteAllDBAction(stored.flatMap(_.id)))))
    assertEquals(2, await(db.run(fingerprints.deleteAllDBAction(Seq(withDevice, withoutDevice)))))
    assertEquals(1, await(db.run(triggers.deleteAllDBAction(Seq(snapshotID)))))
    assertTrue(await(triggers.getTriggersSnapshotsByIDs(Seq(snapshotID))).isEmpty)
  }

  @Test def deviceRSSILimitsWiden(): Unit = {
    val characteristics = new DeviceHWCharacteristicsTable(db)
    await(characteristics.insertOrUpdateWiFiRSSILimits(5L, Some(-70), Some(-40)))
    await(characteristics.insertOrUpdateWiFiRSSILimits(5L, Some(-60), Some(-30)))
    await(characteristics.insertOrUpdateWiFiRSSILimits(5L, Some(-80), Some(-50)))
    // The limits only widen: the minimum keeps the lowest value seen and the maximum the highest.
    // (-70, -40) and then (-60, -30) give (-70, -30); adding (-80, -50) gives (-80, -30).
    assertEquals(Some(DeviceHWCharacteristics(5L, Some(-80), Some(-30))), await(characteristics.getDeviceHWCharacteristicsOption(5L)))
    // Even with no limits, a row is stored for device 6, which is now the highest id.
    await(characteristics.insertOrUpdateWiFiRSSILimits(6L, None, None))
    assertEquals(Some(6L), await(characteristics.getMaxDeviceInfoID()))
    assertEquals(Seq(5L, 6L), await(characteristics.getDevicesByIDs(Seq(5L, 6L))).map(_.deviceInfoID).sorted)
  }

  @Test def devicesInfo(): Unit = {
    val devices = new DevicesInfoTable(db)
    val device = DeviceInfo(None, "device-1", Some("Acme"), None, MobilePlatformType.values.head, "13", None)
    val id = await(devices.insertDeviceInfo(device))
    assertEquals(device.copy(id = Some(id)), await(devices.getDeviceInfoByID(id)))
    // The update reports one affected row.
    assertEquals(1, await(devices.updateDeviceInfo(id, device.copy(platformVersion = "14", userID = Some(7)))))
    assertEquals(Some(device.copy(id = Some(id), platformVersion = "14", userID = Some(7))), await(devices.getDeviceInfoOptionByID(id)))
    assertEquals(Seq(id), await(devices.getDeviceInfoByDeviceID("device-1")).flatMap(_.id))
    // An id with no row is left out instead of causing an error.
    assertEquals(Seq(id), await(devices.getDevicesByIDs(Seq(id, id + 100))).flatMap(_.id))
    assertEquals(None, await(devices.getDeviceInfoOptionByID(id + 100)))
  }

  @Test def broadcastIDsMapToBuildings(): Unit = {
    // The time suffix gives each run its own table name, NAME plus the stack.
    val stack = s"test${System.currentTimeMillis()}"
    BroadcastIDToBuildingIDsTable.create(dynamoDB, stack)
    // A new DynamoDB table can't be used until it becomes active, so the test waits for that
    // first.
    DynamoDBUtils.waitForTableToBecomeAvailable(dynamoDB, BroadcastIDToBuildingIDsTable.NAME + stack)
    val table = new BroadcastIDToBuildingIDsTable(dynamoDB, stack)
    // finally destroys the table even when an assertion fails.
    try {
      table.put("beacon-1", 10L)
      table.put("beacon-1", 20L)
      table.put("beacon-2", 30L)
      // Both buildings under "beacon-1" come back, in ascending order.
      assertEquals(Seq(10L, 20L), table.getBuildingIDsFromBroadcastID("beacon-1").map(_.buildingID))
      // remove deletes only the one broadcast-id and building pair.
      table.remove("beacon-1", 10L)
      assertEquals(Seq(20L), table.getBuildingIDsFromBroadcastID("beacon-1").map(_.buildingID))
      // An unknown broadcast id gives an empty result.
      assertTrue(table.getBuildingIDsFromBroadcastID("beacon-3").isEmpty)
    } finally table.destroy()
  }

  @Test def protocolsRoundTrip(): Unit = {
    import FusedProtocol._
    import UsersProtocol._
    val request = IODetectionRequest(DeviceTelemetrics(DeviceGPSLocation(32.08, 34.78, 7, 4.5f)), DeviceFusedLocation(32.08, 34.78, 3.0f))
    assertEquals(request, request.toJson.compactPrint.parseJson.convertTo[IODetectionRequest])
    val result = IODetectionRequestResult(true, LocationType.INDOOR)
    // LocationType is written as its numeric id.
    assertEquals(JsNumber(LocationType.INDOOR.id), result.toJson.asJsObject.fields("locationType"))
    // Converts the JsValue straight back, with no printing step, unlike the request above.
    assertEquals(result, result.toJson.convertTo[IODetectionRequestResult])

    val buildings = GetAllBuildingsRequestResult(true, Seq(1L, 2L))
    assertEquals(buildings, buildings.toJson.convertTo[GetAllBuildingsRequestResult])
    val owns = IsUserOwnAddressRequest("token", "client", 7, 11L)
    assertEquals(owns, owns.toJson.convertTo[IsUserOwnAddressRequest])
  }
}
