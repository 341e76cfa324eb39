/*
 * Immutable value wrapping a list of wifi readings as doubles.
 */
package zennolia.framework.model.rps

case class FingerprintSample(wifiSamples: List[Double])
