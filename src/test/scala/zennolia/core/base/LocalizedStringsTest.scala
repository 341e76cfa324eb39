/*
 * Checks the localized texts: each LocaleType value must get a non-empty string from every
 * LocalizedStrings builder tried, two texts are pinned word for word, and the desktop strings
 * object must report English and build its version, popup and no-video texts from the arguments it
 * is given.
 */
package zennolia.core.base

import org.junit.Assert._
import org.junit.Test
import zennolia.core.model.report.EventStateType
import zennolia.core.model.user.LocaleType

class LocalizedStringsTest {

  @Test def everyLocaleHasEveryText(): Unit = {
    LocaleType.values.foreach { locale =>
      val texts = Seq(LocalizedStrings.sentConnectionRequest(locale), LocalizedStrings.approvedConnectionRequest(locale),
        LocalizedStrings.addedToConnections(locale), LocalizedStrings.instantReportingTo(locale),
        LocalizedStrings.reportingAuthority("MDA", locale), LocalizedStrings.endReportOfOrganization("X", 1L, locale))
      assertTrue(locale.toString, texts.forall(_.nonEmpty))
    }
    // "UNKNOWN" has no text of its own, so the expected result is the generic emergency-services
    // wording with the report number 7 appended as given.
    assertEquals("the emergency services closed report 7", LocalizedStrings.endReport("UNKNOWN", 7L))
    assertEquals("המשטרה", LocalizedStrings.reportingAuthority("POLICE", LocaleType.he))
  }

  @Test def desktopTextsComeFromTheConfiguredLocale(): Unit = {
    assertEquals("en", LocalizedHomeSystemsStrings.locale)
    assertEquals("v1.2", LocalizedHomeSystemsStrings.displayVersion("1.2"))
    assertEquals("Are you sure you want to exit Zennolia?", LocalizedHomeSystemsStrings.exitPopupHeader("Zennolia"))
    assertTrue(LocalizedHomeSystemsStrings.updateAndRestartPopupHeader("Zennolia").contains(System.lineSeparator()))
    // The event-state map must have exactly one key per EventStateType value, no more and no
    // fewer.
    assertEquals(EventStateType.values, LocalizedHomeSystemsStrings.m_eventStateTypeMap.keySet)
    // The no-video text must be two lines: splitting on the platform line separator has to give
    // exactly 2 parts.
    assertEquals(2, LocalizedHomeSystemsStrings.noVideo().split(System.lineSeparator()).length)
  }
}
