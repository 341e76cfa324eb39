/*
 * Three utility tests. The alarm player must loop its clip while the network is offline after
 * login, and stop on reconnection or logout. Phone helpers must parse, validate and format numbers
 * for a region. Unzip must extract entries into the target folder without writing outside it, and
 * a timestamp-format check runs alongside.
 */
package zennolia.core.utils

import java.io.{File, FileOutputStream}
import java.nio.file.Files
import java.util.zip.{ZipEntry, ZipOutputStream}

import akka.actor.ActorSystem
import akka.testkit.TestActorRef
import org.junit.Assert._
import org.junit.Test
import zennolia.core.api.cpe.{CPELoginStateChangedWork, SetNetworkOnlineStateWork}
import zennolia.core.utils.phone.Phone
import zennolia.core.view.sounds.SoundsPlayer

import scala.concurrent.Await
import scala.concurrent.duration._

class SoundsAndPhonesTest {

  @Test def alarmLoopsWhileOfflineAfterLogin(): Unit = {
    // An actor system for this test only, terminated in the finally.
    implicit val system = ActorSystem("sounds-test")
    try {
      // TestActorRef handles each message on the sending thread, so the state change is done when
      // ! returns, and underlyingActor gives direct access to the clip.
      val player = TestActorRef[SoundsPlayer](SoundsPlayer.props(isCPEAfterLogin = true))
      val clip = player.underlyingActor.m_clipPlayer.m_clip
      assertNotNull("the alarm clip opens", clip)
      // Clip start and stop are asynchronous, so each check waits 300 ms before reading isRunning.
      def playing = { Thread.sleep(300); clip.isRunning }

      assertFalse(playing)
      player ! SetNetworkOnlineStateWork(false)
      assertTrue(playing)
      Thread.sleep(700)
      // About a second in, longer than the half-second clip, it is still running, which shows it
      // loops.
      assertTrue("the half-second alarm loops", clip.isRunning)
      player ! SetNetworkOnlineStateWork(true)
      assertFalse(playing)

      player ! SetNetworkOnlineStateWork(false)
      assertTrue(playing)
      // Logout stops the alarm, and later offline reports must not start it again.
      player ! CPELoginStateChangedWork(false)
      assertFalse(playing)
      player ! SetNetworkOnlineStateWork(false)
      assertFalse(playing)

      // a clip played to its end plays again from the start
      player.underlyingActor.m_clipPlayer.playOnce()
      Thread.sleep(700)
      // The first playOnce plus 700 ms lets the half-second clip reach its end; the second must
      // rewind and play again.
      player.underlyingActor.m_clipPlayer.playOnce()
      assertTrue(playing)
    } finally Await.result(system.terminate(), 30.seconds)
  }

  @Test def phoneNumbersAreValidatedForTheirRegion(): Unit = {
    val israeli = Phone.getPhone("050-234-5678", Some("il")).get
    assertEquals(("+972502345678", "il", 972), (israeli.toString, israeli.countryShortName, israeli.countryCode))
    // No plus sign is given, yet the leading 1 is expected to be read as the country code.
    assertEquals(Some("us"), Phone.getCountryShortNameForNumber("1 650 253 0000"))
    assertEquals(Some("gb"), Phone.getCountryShortNameForNumber("+44 20 7946 0958"))

    assertTrue(Phone.isPhoneNumberValid("+972502345678"))
    // Region codes are given in upper case here and in lower case above.
    assertTrue(Phone.isPhoneNumberValid("07400 123456", Some("GB")))
    assertFalse("parses, but no such number", Phone.isPhoneNumberValid("050-123-4567", Some("IL")))
    assertFalse("a US number is not valid in Israel", Phone.isPhoneNumberValid("+1 650 253 0000", Some("IL")))
    assertFalse(Phone.isPhoneNumberValid("not a number"))

    val settings = PhoneFormattingSettings("il", 5)
    // A full national number gets the international form, while the four-digit input below is
    // returned unchanged.
    assertEquals("+972501234567", PhoneNumberFormatUtils.getFormatedPhoneNumber("050-1234567", settings))
    assertEquals("1234", PhoneNumberFormatUtils.getFormatedPhoneNumber("1234", settings))
    // With None the input comes back as given.
    assertEquals("050-1234567", PhoneNumberFormatUtils.getFormatedPhoneNumber("050-1234567", None))
    // The plus sign, dash and space are removed and only the digits are kept.
    assertEquals("9725012", PhoneNumberFormatUtils.cleanPhoneNumberSymbols("+972-50 12"))
    assertEquals("+972", PhoneNumberFormatUtils.getPhoneNumberWithPlusSign("972"))
    assertEquals("Private number", PhoneNumberFormatUtils.getNormalizedNumber("anonymous"))
  }

  @Test def unzipKeepsEntriesInsideTheFolder(): Unit = {
    val folder = Files.createTempDirectory("unzip").toFile
    val zip = new File(folder, "update.zip")
    val output = new ZipOutputStream(new FileOutputStream(zip))
    // Writes a directory entry, a file whose content is its own name, and an entry whose name
    // climbs one level above the target.
    Seq("app/", "app/config.txt", "../escaped.txt").foreach { name =>
      output.putNextEntry(new ZipEntry(name))
      if (!name.endsWith("/")) output.write(name.getBytes)
      output.closeEntry()
    }
    output.close()

    val target = new File(folder, "unzipped")
    // The target is folder/unzipped, so "../escaped.txt" would resolve to folder/escaped.txt, the
    // file the test expects not to exist.
    UnzipUtility.unzip(zip, target)
    assertEquals("app/config.txt", new String(Files.readAllBytes(new File(target, "app/config.txt").toPath)))
    assertFalse(new File(folder, "escaped.txt").exists())
    // The expected format is day/month/year, 24-hour time and milliseconds.
    assertEquals("15/12/2026 04:53:23.000", TimeUtils.getTimestampFromLong(new org.joda.time.DateTime(2026, 12, 15, 4, 53, 23).getMillis))
  }
}
