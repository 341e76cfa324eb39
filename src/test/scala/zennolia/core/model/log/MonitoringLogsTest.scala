/*
 * Checks that with the monitoring-logs actor switched on, warning and error events are posted to
 * an HTTP endpoint on a free local port. RollbarItemStandIn writes each item it receives to a temp
 * file as one JSON line. Debug and info events are logged too, and they must not turn up among the
 * recorded items.
 */
package zennolia.core.model.log

import java.io.File
import java.net.ServerSocket

import akka.actor.ActorSystem
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.Test
import rollbar.standin.RollbarItemStandIn
import spray.json._
import zennolia.core.configuration.CoreConfig

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.io.Source

class MonitoringLogsTest {

  @Test def errorsAndWarningsReachTheErrorTracker(): Unit = {
    // Binding port 0 lets the OS pick a free port; the socket is closed at once and the number is
    // reused for the endpoint.
    val port = { val socket = new ServerSocket(0); try socket.getLocalPort finally socket.close() }
    val recordFile = File.createTempFile("rollbar-items", ".jsonl")
    val standIn = new RollbarItemStandIn(port, recordFile)
    // The test keys take precedence, and anything they leave out comes from ConfigFactory.load()
    // via withFallback.
    val config = ConfigFactory.parseString(
      s"""zennolia.monitoring.is-monitoring-logs-actor-active = true
         |zennolia.monitoring.rollbar-endpoint = "http://localhost:$port/api/1/item/"
         |akka.loglevel = DEBUG""".stripMargin).withFallback(ConfigFactory.load())
    val system = ActorSystem("monitoring-test", CoreConfig.updateConfiguration(config))
    try {
      system.log.debug("a debug event")
      system.log.info("an info event")
      system.log.warning("a warning event")
      system.log.error(new IllegalStateException("broken state"), "an error event")

      val deadline = 30.seconds.fromNow
      // A def, so every call reads the whole file again and the polling loop sees lines appended
      // since the last read.
      def items = Source.fromFile(recordFile).getLines().map(_.parseJson.asJsObject.fields).toList
      // Waits up to 30 s for two items; the extra second afterwards gives any further item time to
      // arrive, so the level check below would catch it.
      while (items.size < 2 && deadline.hasTimeLeft()) Thread.sleep(200)
      Thread.sleep(1000)

      // Sorting by the rendered level puts "error" before "warning", which makes head the error
      // item and index 1 the warning.
      val recorded = items.sortBy(_("level").toString)
      assertEquals(List(JsString("error"), JsString("warning")), recorded.map(_("level")))
      val (error, warning) = (recorded.head, recorded(1))
      assertEquals(JsString("java.lang.IllegalStateException: broken state"), error("exception"))
      assertEquals(JsString("an error event"), error("description"))
      assertEquals(JsString("a warning event"), warning("message"))
      recorded.foreach { item =>
        val custom = item("custom").asJsObject.fields
        assertEquals(Set("ServiceName", "ServiceId", "Timestamp", "ThreadName", "LogSource", "LogClass"), custom.keySet)
        assertEquals(JsString("userservice"), custom("ServiceName"))
      }
    } finally {
      Await.result(system.terminate(), 30.seconds)
      standIn.stop()
    }
  }
}
