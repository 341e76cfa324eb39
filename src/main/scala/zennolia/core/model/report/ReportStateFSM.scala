/*
 * Pure functions, named for report events, that build the next ReportState, some from scratch and
 * some from the current state. Nothing is mutated: each call returns a new ReportState or the
 * input unchanged. The true-conditional wrappers pair a resulting state with StateType.WAITING.
 */
package zennolia.core.model.report

import zennolia.core.model.report.StateType.StateType

/**
 * Generic pair of a data value and a condition value. Only the true variant is built below, always
 * with StateType.WAITING as the condition.
 */
case class StateOnFalseConditional[T, S](data: T, condition: S)
case class StateOnTrueConditional[T, S](data: T, condition: S)

object ReportStateFSM {
  def streamLaunchGetState(): ReportState = {
      ReportState(stateType = Some(StateType.WAITING), None, None)
  }

  private def callPickupGetState(): ReportState = {
    ReportState(stateType = Some(StateType.ONGOING), None, None)
  }

  /**
   * A DISCARDED resolution keeps the input unchanged. Any other input, including one with every
   * field None, becomes ONGOING with no event or resolution.
   */
  def callPickupGetState(currentReportState: ReportState): ReportState = {
    currentReportState.resolutionType match {
      case Some(ResolutionType.DISCARDED) => currentReportState
      case _ => callPickupGetState()
    }
  }

  def callPickupGetTrueConditionalState(): StateOnTrueConditional[ReportState, StateType] = {
    StateOnTrueConditional(callPickupGetState(), StateType.WAITING)
  }

  def discardedGetState(): ReportState = {
    ReportState(
      stateType = Some(StateType.CLOSE),
      eventStateType = None,
      resolutionType = Some(ResolutionType.DISCARDED)
    )
  }

  private def hangupGetState(): ReportState = {
    ReportState(
      stateType = Some(StateType.OPEN),
      eventStateType = None,
      resolutionType = Some(ResolutionType.DROPPED)
    )
  }

  /**
   * Only a missing state type or WAITING turns into OPEN/DROPPED. For example, ONGOING is returned
   * unchanged.
   */
  def hangupGetState(currentReportState: ReportState): ReportState = {
    currentReportState.stateType match {
      case None => hangupGetState()
      case Some(StateType.WAITING) => hangupGetState()
      case _ => currentReportState
    }
  }

  def hangupGetTrueConditionalState(): StateOnTrueConditional[ReportState, StateType] = {
    StateOnTrueConditional(hangupGetState(), StateType.WAITING)
  }

  /**
   * An IRRELEVANT resolution closes the report and clears the event state. Otherwise stateType
   * becomes OPEN and the other two fields carry over, so CLOSE/DISCARDED comes back as
   * OPEN/DISCARDED.
   */
  def stopReportGetState(currentReportState: ReportState): ReportState = {
    currentReportState match {
      case ReportState(_, _, Some(ResolutionType.IRRELEVANT)) => ReportState(
        stateType = Some(StateType.CLOSE),
        eventStateType = None,
        resolutionType = Some(ResolutionType.IRRELEVANT)
      )
      case _ => ReportState(
        stateType = Some(StateType.OPEN),
        eventStateType = currentReportState.eventStateType,
        resolutionType = currentReportState.resolutionType
      )
    }
  }

  def isDropped(reportState: ReportState): Boolean = {
    reportState.resolutionType match {
      case Some(resolutionType) => resolutionType == ResolutionType.DROPPED
      case None => false
    }
  }

  def getDefaultReportStateOpen() =
    ReportState(
      stateType = Some(StateType.OPEN),
      eventStateType = Some(EventStateType.OTHER),
      resolutionType = None
    )

  /**
   * Builds the same fields as the private no-argument hangupGetState.
   */
  def droppedGetState() =
    ReportState(
      stateType = Some(StateType.OPEN),
      eventStateType = None,
      resolutionType = Some(ResolutionType.DROPPED)
    )
}
