/*
 * Enumeration with two values; the type alias lets fields be declared as ExitQueueReason.
 */
package zennolia.core.model.cpe

object ExitQueueReason extends Enumeration {
  type ExitQueueReason = Value
  val DROPPED, ANSWERED_BY_EXTENSION = Value
}
