package zennolia.framework.model.rps.protocol

import zennolia.framework.model.rps.WiFiSample

/**
 *
 * @param userID - id of user, whose location should be predicted
 * @param deviceInfoID - id of user's device, that has been detected
 * @param wifiSamples - WiFi samples to use to predict location
 */
case class PredictLocationProbabilityRequest(userID: Int,
                                             deviceInfoID: Option[Long],
                                             wifiSamples: Seq[WiFiSample])
