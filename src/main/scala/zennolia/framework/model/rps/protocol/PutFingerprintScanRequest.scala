/*
 * Immutable request record that bundles an Int user ID with one Fingerprint, one TriggersSnapshot
 * and optional WiFiSample values.
 */
package zennolia.framework.model.rps.protocol

import zennolia.framework.model.rps.{Fingerprint, TriggersSnapshot, WiFiSample}

/**
 * None for wifiSamples is a different value from Some of an empty Seq, so code reading this record
 * can tell absent samples from an empty list.
 */
case class PutFingerprintScanRequest(
                                      userID: Int,
                                      fingerprint: Fingerprint,
                                      triggersSnapshot: TriggersSnapshot,
                                      wifiSamples: Option[Seq[WiFiSample]]
                                    )
