/*
 * Enumeration of roles for a CPEUser; CADET is its only value.
 */
package zennolia.core.model.cpe

object CPEUserRole extends Enumeration {
  type CPEUserRole = Value
  val CADET = Value
}
