/*
 * Enumerates three disability kinds, with UserDisabilities as the type alias for their values.
 */
package zennolia.core.model.user

object UserDisabilities extends Enumeration {
  type UserDisabilities = Value

  val VISUAL_IMPAIRMENT, HEARING_IMPAIRMENT, SPEECH_DISORDER = Value
}
