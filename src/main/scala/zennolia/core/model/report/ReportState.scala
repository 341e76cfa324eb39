/*
 * Snapshot of a report's state in three independent optional parts: state type, event state type
 * and resolution type.
 */
package zennolia.core.model.report

import zennolia.core.model.report.EventStateType.EventStateType
import zennolia.core.model.report.ResolutionType.ResolutionType
import zennolia.core.model.report.StateType.StateType

case class ReportState(stateType: Option[StateType], eventStateType: Option[EventStateType], resolutionType: Option[ResolutionType])
