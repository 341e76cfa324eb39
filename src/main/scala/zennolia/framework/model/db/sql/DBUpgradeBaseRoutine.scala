/*
 * Upgrades a MySQL schema to a target version and copies tables between databases. run opens a
 * pool, reads the stored version from the single-row version table and, if that read fails,
 * creates the schema and table at version 0 before reading again. sqlUpgrade then applies every
 * action list from the stored version onwards and writes the new version in the same transaction.
 * migrateDB is separate: it pipes a mysqldump of chosen tables into the mysql client.
 */
package zennolia.framework.model.db.sql

import java.util.concurrent.TimeUnit

import zennolia.framework.model.aws.AWSSettings
import slick.driver.MySQLDriver.api._
import slick.driver.MySQLDriver.backend.DatabaseDef

import scala.concurrent.Await
import scala.concurrent.duration.FiniteDuration
import scala.sys.process._
import scala.util.{Failure, Success, Try}

case class DBSettings(user: String, password: String, host: String, port: Int, schema: String)
/**
 * dbFullUrl must name the schema, while onlyHostNoDbUrl is used only to issue CREATE DATABASE;
 * maxConnection sets the executor's thread count.
 */
case class DBConnectionDetails(dbFullUrl : String ,onlyHostNoDbUrl : String ,schemaName : String ,user : String,password : String, driver : String , maxConnection : Int)

/**
 * Implementors supply only m_sqlUpdatesDBActions; run is the entry point that combines the private
 * steps below.
 */
trait DBUpgradeBaseRoutine {
  // one list of upgrade actions per DB version; entries from the stored version onwards are applied
  val m_sqlUpdatesDBActions: List[List[DBIO[Int]]]
  /**
    * Method for running the DB upgrade
    *
    * @param dbConnectionDetails
    * @param currentDBVersion
    */
  def run(dbConnectionDetails: DBConnectionDetails, currentDBVersion: Int): Unit = {

    // Requests beyond maxConnection threads wait in a queue of up to 1000 actions.
    val db = Database.forURL(
      dbConnectionDetails.dbFullUrl,
      dbConnectionDetails.user,
      dbConnectionDetails.password ,
      driver = dbConnectionDetails.driver,
      executor = AsyncExecutor("slick-async-executor", numThreads = dbConnectionDetails.maxConnection , queueSize = 1000))

    // The pool is closed whether the version read or the upgrade succeeds or throws.
    try {
      val sqlVersionInDB = createDBIfNeededAndGetSqlVersionFromDB(db , dbConnectionDetails)

      sqlUpgrade(db,currentDBVersion,sqlVersionInDB)
    } finally db.close()

  }
  private def getSqlVersionFromDB(db : DatabaseDef): Int =
  {
    val sqlVersionTable = new SQLVersionTable(db)
    // Waits at most five seconds; a timeout or a missing table throws, and the caller treats that
    // as a database still to be created.
    val sqlVersion = Await.result(sqlVersionTable.getVersion(), FiniteDuration(5, TimeUnit.SECONDS))
    sqlVersion.version
  }
private def sqlUpgrade(db : DatabaseDef, currentDBVersion: Int, sqlVersionInDB: Int)
{
  if (sqlVersionInDB < currentDBVersion) {
    println("Running DB upgrade from: " + sqlVersionInDB + " to " + currentDBVersion)
    val sqlVersionTable = new SQLVersionTable(db)
    val updateVersionAction = sqlVersionTable.updateDBAction(currentDBVersion)
    // For example, stored version 2 with four lists applies lists 2 and 3 in order; a stored
    // version past the list's end applies none.
    val sqlUpdatesDBActionsFlatten = m_sqlUpdatesDBActions.drop(sqlVersionInDB).flatten
    // The version is written only after all upgrade actions succeed, and any failure rolls back
    // both.
    val updateSQLDBAndSetVersionTransactionallyDBAction = (DBIO.sequence(sqlUpdatesDBActionsFlatten) >> updateVersionAction).transactionally
    val updateResult = Await.result(db.run(updateSQLDBAndSetVersionTransactionallyDBAction), FiniteDuration(1, TimeUnit.MINUTES))

    // Only the version update's row count reaches here, because >> keeps the result of the last
    // action alone.
    if (updateResult == 0) {
      throw new RuntimeException("cannot execute sql upgrade")
    }
  }
  else if (sqlVersionInDB > currentDBVersion) {
    throw new RuntimeException("version in SQL db is greater than current version [current version in DB : " + sqlVersionInDB + " current db version : "+ currentDBVersion +"]")
  }

}
  // reads the stored version; if that fails, creates the schema and version table and reads it again
  private def createDBIfNeededAndGetSqlVersionFromDB(db : DatabaseDef , dbConnectionDetails: DBConnectionDetails): Int = {
    // Any failure counts as missing, not only an absent schema.
    Try(getSqlVersionFromDB(db)) match {
      case Success(sqlVersionInDB) => sqlVersionInDB
      case Failure(exception) => {
      val createdDB = createDB(dbConnectionDetails)
        // The pool built by createDB is closed once the version is read; run keeps using its own
        // pool.
        Try(try getSqlVersionFromDB(createdDB) finally createdDB.close())
        match {
        case Success(sqlVersionInDB) => sqlVersionInDB
        case Failure(exception) => throw new RuntimeException("cannot execute sql upgrade " + exception) }
      }
    }
  }

  private def createDB(dbConnectionDetails: DBConnectionDetails): DatabaseDef = {
    val dbHost = Database.forURL(dbConnectionDetails.onlyHostNoDbUrl, user = dbConnectionDetails.user, password = dbConnectionDetails.password,driver = dbConnectionDetails.driver)
    // #$ splices the schema name into the SQL text as is, because a schema name cannot be a bind
    // parameter.
    val createSchemaAction = sqlu"CREATE DATABASE IF NOT EXISTS #${dbConnectionDetails.schemaName}"
    val hostUpdateResult = try Await.result(dbHost.run(createSchemaAction), FiniteDuration(1, TimeUnit.MINUTES)) finally dbHost.close()
    // 0 rows: the schema exists already, and only its version table is missing
    if (hostUpdateResult == 0) {
      println("Schema " + dbConnectionDetails.schemaName + " exists, creating its version table")
    }
    val db = Database.forURL(dbConnectionDetails.dbFullUrl, user = dbConnectionDetails.user,password = dbConnectionDetails.password ,driver = dbConnectionDetails.driver, executor = AsyncExecutor("slick-async-executor", numThreads = dbConnectionDetails.maxConnection, queueSize = 1000))
      val sqlUpdatesDBActions = createVersionTableForNewDBSQL()
      // Both statements run in one transaction, so the new table starts at version 0 and a later
      // upgrade applies every list from index 0.
      val updateSQLDB = (DBIO.sequence(sqlUpdatesDBActions)).transactionally
      Await.result(db.run(updateSQLDB), FiniteDuration(1, TimeUnit.MINUTES))
    db
  }
  private def createVersionTableForNewDBSQL() = {
    List[DBIO[Int]](
      sqlu"CREATE TABLE `sqlversiontable` (`VERSION` INT NOT NULL DEFAULT 0, PRIMARY KEY (`VERSION`));",
      sqlu"INSERT INTO `sqlversiontable` (`VERSION`) VALUES ('0');")
  }
  protected def migrateDB(from: DBSettings, to: DBSettings, tables: Seq[String]) = {
    println("migrate rest db to rps db")
    // These plain names are used as they stand when running on AWS.
    var mySQLDumpPath = "mysqldump"
    var mySQLPath = "mysql"

    // Tables are passed space-separated after --tables.
    val copyDataCommand = s"--user=${from.user} --password=${from.password} --host=${from.host} --protocol=tcp --port=${from.port} --default-character-set=utf8 ${from.schema} --tables ${tables.mkString(" ")}  --skip-triggers"
    val insertDataCommand = s"--user=${to.user} --password=${to.password} --host=${to.host} --protocol=tcp --port=${to.port} --default-character-set=utf8 ${to.schema}"

    if (!AWSSettings.IS_ON_AWS) {
      val os = System.getProperty("os.name").toLowerCase
      if (os.contains("mac")) {
        mySQLDumpPath = "/Volumes/ZennoliaFS/Dev/Environment/mysql/mysqldump"
        mySQLPath = "/Volumes/ZennoliaFS/Dev/Environment/mysql/mysql"
      } else if (os.contains("windows")) {
        mySQLDumpPath = "P:\\Dev\\Environment\\mysql\\mysqldump.exe"
        mySQLPath = "P:\\Dev\\Environment\\mysql\\mysql.exe"
      } else if (os.contains("unix") || os.contains("linux")) {
        mySQLDumpPath = "/Volumes/ZennoliaFS/Dev/Environment/mysql/mysqldump"
        mySQLPath = "/Volumes/ZennoliaFS/Dev/Environment/mysql/mysql"
      } else {
        throw new Exception("Unsupported OS for Migration!")
      }
    }

    val copyDBCommand = s"$mySQLDumpPath $copyDataCommand"
    val insertToDBCommand = s"$mySQLPath $insertDataCommand"
    // #| feeds the dump's output into the mysql client, and ! blocks until both finish, returning
    // the pipeline's exit code.
    val copyDBResultCode = (copyDBCommand #| insertToDBCommand).!
    if (copyDBResultCode != 0) {
      throw new Exception("Migration failed!")
    }

    // Only 0 can reach this return, because any other code has already thrown.
    copyDBResultCode
  }
}
