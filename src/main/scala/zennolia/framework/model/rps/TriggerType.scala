/*
 * Enumeration of five trigger kinds, ids 0–4 in declaration order.
 */
package zennolia.framework.model.rps

object TriggerType extends Enumeration {
  type TriggerType = Value
  val
  MANUAL,
  CHARGING,
  DEVICE_STILL,
  WIFI_CONNECTED,
  DEVICE_NON_INTERACTIVE
  = Value
}
