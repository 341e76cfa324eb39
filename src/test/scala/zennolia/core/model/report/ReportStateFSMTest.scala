/*
 * Checks the transitions in ReportStateFSM, where each function maps a ReportState (state, event
 * type, resolution) to the next one. Launching a stream gives WAITING, and pickup moves it to
 * ONGOING. Hangup turns a waiting or empty report into an open, dropped one. Stopping opens a
 * report unless its resolution is IRRELEVANT, in which case it closes.
 */
package zennolia.core.model.report

import org.junit.Assert._
import org.junit.Test
import zennolia.core.model.report.ReportStateFSM._

class ReportStateFSMTest {

  val waiting = streamLaunchGetState()
  val ongoing = ReportState(Some(StateType.ONGOING), Some(EventStateType.FIRE), None)

  @Test def pickupAndHangupFollowTheCallState(): Unit = {
    assertEquals(ReportState(Some(StateType.WAITING), None, None), waiting)
    assertEquals(ReportState(Some(StateType.ONGOING), None, None), callPickupGetState(waiting))
    // Pickup leaves a discarded report unchanged.
    assertEquals(discardedGetState(), callPickupGetState(discardedGetState()))

    val dropped = ReportState(Some(StateType.OPEN), None, Some(ResolutionType.DROPPED))
    assertEquals(dropped, hangupGetState(waiting))
    assertEquals(dropped, hangupGetState(ReportState(None, None, None)))
    // Once a report is ongoing, hangup changes nothing.
    assertEquals(ongoing, hangupGetState(ongoing))
    assertTrue(isDropped(dropped))
    assertFalse(isDropped(ongoing))
    assertEquals(StateOnTrueConditional(dropped, StateType.WAITING), hangupGetTrueConditionalState())
  }

  @Test def stopOpensTheReportUnlessIrrelevant(): Unit = {
    assertEquals(ReportState(Some(StateType.OPEN), Some(EventStateType.FIRE), None), stopReportGetState(ongoing))
    val irrelevant = ReportState(Some(StateType.ONGOING), Some(EventStateType.FIRE), Some(ResolutionType.IRRELEVANT))
    // Stopping an irrelevant report closes it, clears the event type and keeps the IRRELEVANT
    // resolution.
    assertEquals(ReportState(Some(StateType.CLOSE), None, Some(ResolutionType.IRRELEVANT)), stopReportGetState(irrelevant))
  }
}
