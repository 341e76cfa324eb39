/*
 * Enumerates four resolution outcomes: resolved, discarded, dropped and irrelevant.
 */
package zennolia.core.model.report

object ResolutionType extends Enumeration {
  type ResolutionType = Value
  val RESOLVED, DISCARDED, DROPPED, IRRELEVANT = Value
}
