/*
 * Immutable result record whose only content is a boolean status.
 */
package zennolia.framework.model.rps.protocol

case class PutFingerprintScanRequestResult(status: Boolean)
