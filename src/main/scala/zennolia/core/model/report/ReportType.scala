/*
 * Enumerates report categories, from non-emergency through fire to organization.
 */
package zennolia.core.model.report

object ReportType extends Enumeration {
  type ReportType = Value
  val NON_EMERGENCY, MEDICAL, POLICE, FIRE, EMERGENCY, ORGANIZATION = Value
}
