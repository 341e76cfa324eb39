/*
 * Scala Enumeration of six event states; ids follow declaration order.
 */
package zennolia.core.model.report

object EventStateType extends Enumeration {
  type EventStateType = Value
  val FIRE, MEDICAL_SICK_PERSON, MEDICAL_CHOCKING, MEDICAL_FALL_OR_INJURED, POLICE_SHOOTING, OTHER = Value
}
