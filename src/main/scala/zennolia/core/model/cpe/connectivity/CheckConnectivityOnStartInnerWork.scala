/*
 * Declares a field-less case class; any two instances compare equal.
 */
package zennolia.core.model.cpe.connectivity

case class CheckConnectivityOnStartInnerWork()
