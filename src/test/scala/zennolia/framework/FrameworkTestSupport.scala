/*
 * Gives the framework tests a MariaDB schema named after the current time, made on first use of db
 * and filled by running each statement of tables.sql. It also provides a local DynamoDB client and
 * an await that blocks for up to thirty seconds. Loading the object copies the AWS keys from
 * config into system properties before either client is used.
 */
package zennolia.framework

import com.typesafe.config.ConfigFactory
import slick.driver.MySQLDriver.api._
import zennolia.framework.model.db.DynamoDBFactory

import scala.concurrent.duration._
import scala.concurrent.{Await, Future}
import scala.io.Source

/**
  * A schema of its own on the local MariaDB with the tables of src/main/resources/framework/tables.sql,
  * and the local DynamoDB (scripts/local-services.sh starts both).
  */
object FrameworkTestSupport {
  private val config = ConfigFactory.load().getConfig("zennolia")
  System.setProperty("aws.accessKeyId", config.getString("aws.access-key-id"))
  System.setProperty("aws.secretKey", config.getString("aws.secret-key"))

  val driver = config.getString("db.driver")
  val hostURL = s"${config.getString("db.protocol")}${config.getString("db.host")}:${config.getInt("db.port")}"
  val (user, password) = (config.getString("db.user"), config.getString("db.password"))
  /**
   * The millisecond suffix gives each JVM run its own schema name.
   */
  val schema = s"framework_test_${System.currentTimeMillis()}"

  def await[T](future: Future[T]): T = Await.result(future, 30.seconds)

  /**
   * Lazy, so the schema is made once, on first access, and every test class in the JVM shares it.
   */
  lazy val db = {
    val host = Database.forURL(hostURL, user, password, driver = driver)
    // Connects without a schema because it doesn't exist yet. #$ splices the name into the SQL as
    // raw text, not as a bound parameter.
    await(host.run(sqlu"CREATE DATABASE #$schema"))
    host.close()
    val database = Database.forURL(s"$hostURL/$schema", user, password, driver = driver)
    // The file is split at every semicolon, so semicolons in tables.sql may appear only at the
    // ends of statements. Blank pieces, such as the one after the last semicolon, are dropped.
    val statements = Source.fromInputStream(getClass.getResourceAsStream("/framework/tables.sql")).mkString.split(";").map(_.trim).filter(_.nonEmpty)
    statements.foreach(statement => await(database.run(sqlu"#$statement")))
    database
  }

  /**
   * IF EXISTS makes a second drop from another test class harmless.
   */
  def dropSchema(): Unit = await(db.run(sqlu"DROP DATABASE IF EXISTS #$schema"))

  lazy val dynamoDB = DynamoDBFactory.at("local")
}
