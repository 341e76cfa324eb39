package zennolia.framework.model.rps

/**
  * Describes hardware capabilities of the [[DeviceInfo]].
  */
case class DeviceHWCharacteristics(deviceInfoID: Long,
                                   //ID of the device information set
                                   minWiFiRSSI: Option[Int] = None,
                                   //Minimum WiFi signal strength detected by the device
                                   maxWiFiRSSI: Option[Int] = None
                                  //Maximum WiFi signal strength detected by the device
                                  )
