/*
 * Enumerates the five CNC kinds as values of a single Enumeration type.
 */
package zennolia.core.model.cpe.cnc

object CNCType extends Enumeration {
  type CNCType = Value
  val ZENNOLIA_CNC, MDA_ISRAEL_CNC, FIRE_DEPARTMENT_ISRAEL_CNC, POLICE_ISRAEL_CNC, ZENNOLIA_HQ = Value
}
