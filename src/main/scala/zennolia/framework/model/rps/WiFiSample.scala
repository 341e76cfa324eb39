package zennolia.framework.model.rps

/**
  * The WiFi sample informations.
  *
  * @param id The identifier of this WiFi sample.
  * @param fingerprintID The identifier of this fingerprint.
  * @param ssid The SSID of the WiFi network.
  * @param bssid "Hardware address" of WiFi access point (AP).
  * @param rssi Receive signal strength indicator (RSSI).
  * @param isConnected Is current device connected to this (SSID/BSSID) WiFi network.
  */
case class WiFiSample(id: Option[Long] = None, fingerprintID: Option[Long] = None,
                      ssid: Option[String] = None, bssid: Option[String] = None,
                      rssi: Option[Int] = None, isConnected: Option[Boolean] = None)
