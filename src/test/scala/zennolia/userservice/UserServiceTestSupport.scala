/*
 * The lazy values form a chain. started forces config, which forces port and schema, writes them
 * to system properties and reloads the configuration. Then Main.main starts the service, and
 * start-up is polled until /HealthCheck answers 200, the actor system terminates, or 60 seconds
 * pass. After that, tests read the service's settings from Main's actor system and reach its
 * database and HTTP port through the helpers here.
 */
package zennolia.userservice

import java.net.{HttpURLConnection, ServerSocket, URL}
import java.nio.charset.StandardCharsets

import com.typesafe.config.{Config, ConfigFactory}
import org.apache.commons.io.IOUtils
import slick.driver.MySQLDriver.api._
import zennolia.userservice.configuration.Settings
import zennolia.userservice.main.Main

import scala.concurrent.duration._
import scala.concurrent.{Await, Future}

/**
  * Starts the user service once per test JVM, through Main, on a free port and a schema of its own
  * (MariaDB and dynalite must be up: scripts/local-services.sh).
  */
object UserServiceTestSupport {

  /**
   * The port is released at once, so another process could take it before the service binds it.
   */
  lazy val port: Int = {
    val socket = new ServerSocket(0)
    try socket.getLocalPort finally socket.close()
  }

  lazy val schema = s"userservice_test_${System.currentTimeMillis()}"

  lazy val config: Config = {
    System.setProperty("zennolia.port", port.toString)
    System.setProperty("zennolia.db.schema-name", schema)
    // Without invalidateCaches, load() could return a cached configuration that lacks the
    // properties just set.
    ConfigFactory.invalidateCaches()
    ConfigFactory.load()
  }

  lazy val started: Boolean = {
    config
    Main.main(Array())
    val deadline = 60.seconds.fromNow
    // Polling every 200 ms also ends early if the service's actor system has already terminated,
    // for example after a failed bind.
    while (!Main.system.whenTerminated.isCompleted && deadline.hasTimeLeft() && !isListening) Thread.sleep(200)
    isListening
  }

  private def isListening = util.Try(request("GET", "/HealthCheck")._1 == 200).getOrElse(false)

  /**
   * Settings come from Main.system, so this is only usable after started has run Main.
   */
  def settings = Settings(Main.system)

  lazy val db = Database.forURL(settings.DB_URL, settings.DB_USER, settings.DB_PASSWORD, driver = settings.DB_DRIVER)

  /**
   * Every await in these tests gives up after 30 seconds.
   */
  def await[T](future: Future[T]): T = Await.result(future, 30.seconds)

  def sql(action: DBIO[Int]): Int = await(db.run(action))

  /**
    * @return the status code and the body
    */
  def request(method: String, path: String, body: Option[String] = None): (Int, String) = {
    val connection = new URL(s"http://localhost:$port$path").openConnection().asInstanceOf[HttpURLConnection]
    connection.setRequestMethod(method)
    connection.setConnectTimeout(5000)
    connection.setReadTimeout(30000)
    body.foreach { json =>
      connection.setDoOutput(true)
      connection.setRequestProperty("Content-Type", "application/json")
      connection.getOutputStream.write(json.getBytes(StandardCharsets.UTF_8))
    }
    val status = connection.getResponseCode
    // Statuses of 400 and above carry their body on the error stream; Option turns a null stream
    // into an empty body string.
    val stream = Option(if (status < 400) connection.getInputStream else connection.getErrorStream)
    (status, stream.map(IOUtils.toString(_, StandardCharsets.UTF_8)).getOrElse(""))
  }

  def dropSchema(): Unit = sql(sqlu"DROP DATABASE IF EXISTS #$schema")
}
