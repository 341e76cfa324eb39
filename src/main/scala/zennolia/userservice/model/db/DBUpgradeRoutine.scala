package zennolia.userservice.model.db

import java.util.concurrent.TimeUnit
import zennolia.framework.model.db.sql.DBUpgradeBaseRoutine
import zennolia.userservice.configuration.{GlobalSettings, SettingsImpl}
import scala.concurrent.duration.FiniteDuration
import slick.driver.MySQLDriver.api._

/**
 * Each inner list is one upgrade step, in order: the first creates both tables, the second widens
 * ENTITY_ID to 255 characters. New steps go at the end.
 */
case class DBUpgradeRoutine(m_settings: SettingsImpl) extends DBUpgradeBaseRoutine
{
  val DURATION: FiniteDuration = FiniteDuration(60, TimeUnit.SECONDS)

  /**
    * All updates for SQL DB from base DB to most recent one
    */
  override val m_sqlUpdatesDBActions: List[List[DBIO[Int]]] = List(
    List(
      sqlu"CREATE TABLE `cpesuserstable` ( `ID` varchar(64) NOT NULL, `FIRST_NAME` varchar(45) NOT NULL, `LAST_NAME` varchar(45) NOT NULL, `CPE_USER_ROLE` varchar(45) NOT NULL, `PICTURE_URL` varchar(256) DEFAULT NULL, PRIMARY KEY (`ID`))",
      sqlu"CREATE TABLE `loginpasswordhashtable` (`ENTITY_ID` varchar(64) NOT NULL,`PASSWORD_HASH` varchar(256) NOT NULL, PRIMARY KEY (`ENTITY_ID`))"
    ),
    List(
      sqlu"ALTER TABLE `loginpasswordhashtable` CHANGE COLUMN `ENTITY_ID` `ENTITY_ID` VARCHAR(255) NOT NULL;"
    )
  )

  /**
   * Upgrades the database named by the connection details up to GlobalSettings.SQL_VERSION, using
   * the steps above.
   */
  def run(): Unit = run(m_settings.DB_CONNECTION_DETAILS, GlobalSettings.SQL_VERSION)
}
