/*
 * Tests the SQL upgrade routine and the sanity health checker against a live database server
 * reached with FrameworkTestSupport's host, user and driver. The companion object names three
 * schemas, builds connection details and Slick databases for them, and defines Routine, an upgrade
 * routine cut to its first one or two steps. Its AfterClass hook drops all three schemas. The
 * upgrade test uses the first and third schema and the sanity test the second, so the two tests
 * never share one. The sanity test also needs a DynamoDB endpoint on localhost port 7000 that
 * holds the version table.
 */
package zennolia.framework

import akka.event.NoLogging
import akka.stream.alpakka.dynamodb.scaladsl.DynamoClient
import org.junit.Assert._
import org.junit.{AfterClass, Test}
import slick.driver.MySQLDriver.api._
import zennolia.framework.FrameworkTestSupport._
import zennolia.framework.model.db.sql.{DBConnectionDetails, DBUpgradeBaseRoutine, SQLVersionTable}
import zennolia.framework.model.sanity.healthcheck.SanityHealthChecker

import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.Try

object SanityAndUpgradeTest {
  /**
   * The timestamp suffix keeps runs against one server apart. Index 0 is the upgraded schema, 1
   * the sanity schema and 2 the schema that exists before its first upgrade.
   */
  val schemas = Seq("upgrade", "sanity", "existing").map(name => s"${name}_test_${System.currentTimeMillis()}")

  /**
   * Both the schema URL and the bare host URL are passed; the first test relies on run creating a
   * schema that does not exist yet.
   */
  def details(schema: String) = DBConnectionDetails(s"$hostURL/$schema", hostURL, schema, user, password, driver, 2)

  def database(schema: String) = Database.forURL(details(schema).dbFullUrl, user, password, driver = driver)

  /**
   * take(steps) keeps a prefix of the two steps: step 1 creates probetable, and step 2 inserts IDs
   * 1 and 2 as one step.
   */
  class Routine(steps: Int) extends DBUpgradeBaseRoutine {
    override val m_sqlUpdatesDBActions: List[List[DBIO[Int]]] = List(
      List(sqlu"CREATE TABLE probetable (ID int NOT NULL, PRIMARY KEY (ID))"),
      List(sqlu"INSERT INTO probetable (ID) VALUES (1)", sqlu"INSERT INTO probetable (ID) VALUES (2)")
    ).take(steps)
  }

  /**
   * The #$ splice puts the name into the SQL text, because DDL cannot take a bound identifier; IF
   * EXISTS lets the drop pass for a schema a failed test never made.
   */
  @AfterClass def stop(): Unit = schemas.foreach(schema => await(db.run(sqlu"DROP DATABASE IF EXISTS #$schema")))
}

class SanityAndUpgradeTest {
  import SanityAndUpgradeTest._

  implicit val log = NoLogging

  @Test def sqlUpgradeCreatesTheSchemaAndRunsEachStepOnce(): Unit = {
    val (schemaDetails, schemaDB) = (details(schemas.head), database(schemas.head))
    // This is a def rather than a val, so each use reads the version again after the routines that
    // precede it.
    def version = await(new SQLVersionTable(schemaDB).getVersion()).version
    new Routine(1).run(schemaDetails, 1)
    assertEquals(1, version)
    new Routine(2).run(schemaDetails, 2)
    // The repeated run must find version 2 already there and skip step 2; inserting IDs 1 and 2
    // again would break the primary key or add rows, which the probetable check rules out.
    new Routine(2).run(schemaDetails, 2)
    assertEquals(2, version)
    assertEquals(Seq(1, 2), await(schemaDB.run(sql"SELECT ID FROM probetable".as[Int])))
    // Asking for version 1 on a schema at version 2 must throw, and run is synchronous, so Try
    // catches that failure here.
    assertTrue(Try(new Routine(1).run(schemaDetails, 1)).isFailure)

    // a schema that exists without its version table gets one, and is upgraded
    await(db.run(sqlu"CREATE DATABASE #${schemas(2)}"))
    // This schema was just created empty, so run meets an existing schema with no version table.
    new Routine(1).run(details(schemas(2)), 1)
    assertEquals(1, await(new SQLVersionTable(database(schemas(2))).getVersion()).version)
  }

  @Test def sanityCheckerSeesTheDatabases(): Unit = {
    val (schemaDetails, schemaDB) = (details(schemas(1)), database(schemas(1)))
    new Routine(1).run(schemaDetails, 1)
    // A new checker is built on each call, so checks from one assertion never carry into the next;
    // each function registers one named future, and the combined Boolean is awaited.
    def healthy(checks: (SanityHealthChecker => Unit)*): Boolean = {
      val checker = new SanityHealthChecker()
      checks.foreach(_(checker))
      await(checker.getValidationResult())
    }
    val dynamoClient = DynamoClient("http://localhost:7000")
    val versionTable = "DynamoDBVersionTable_local"

    assertTrue(healthy(c => c.addHealthCheckFuture(c.checkMySQL(schemaDB), "MySQL"),
      c => c.addHealthCheckFuture(c.checkDynamoDBForTableNames(dynamoClient, List(versionTable)), "DynamoDB")))
    // One missing table name turns the result false, even though the version table exists.
    assertFalse(healthy(c => c.addHealthCheckFuture(c.checkDynamoDBForTableNames(dynamoClient, List(versionTable, "NoSuchTable")), "DynamoDB")))

    val downDB = Database.forURL(schemaDetails.dbFullUrl.replace(s":${hostURL.split(":").last}/", ":1/"), user, password, driver = driver)
    assertFalse(healthy(c => c.addHealthCheckFuture(c.checkMySQL(downDB), "MySQL")))
  }
}
