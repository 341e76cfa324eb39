package zennolia.userservice.model.db

import java.util.concurrent.TimeUnit
import zennolia.framework.model.db.sql.DBUpgradeBaseRoutine
import zennolia.userservice.configuration.{GlobalSettings, SettingsImpl}
import scala.concurrent.duration.FiniteDuration
import slick.driver.MySQLDriver.api._

/**
 * Each inner list is one upgrade step, in order: the first creates both tables, the second widens
 * ENTITY_ID to 255 characters, the third creates the users' tables. New steps go at the end.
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
    ),
    List(
      sqlu"CREATE TABLE `userstable` (`ID` int NOT NULL AUTO_INCREMENT, `USER_TYPE` int DEFAULT NULL, `FIRST_NAME` varchar(45) DEFAULT NULL, `LAST_NAME` varchar(45) DEFAULT NULL, `EMAIL` varchar(256) DEFAULT NULL, `CITY` varchar(128) DEFAULT NULL, `PHONE_NUMBER` varchar(45) DEFAULT NULL, `CREDIBILITY` float DEFAULT NULL, `SCORE` int DEFAULT NULL, `NUMBER_OF_REPORTS` int DEFAULT NULL, `SAFETY` int DEFAULT NULL, `PICTURE_URL` varchar(256) DEFAULT NULL, `PROFESSION` varchar(128) DEFAULT NULL, `BIRTHDAY` timestamp NULL DEFAULT NULL, `GENDER` int DEFAULT NULL, `USER_PRIVACY_STATUS` int DEFAULT NULL, PRIMARY KEY (`ID`))",
      sqlu"CREATE TABLE `usersextradatatable` (`USER_ID` int NOT NULL, `ALLERGIES` varchar(1024) DEFAULT NULL, `COUNTRY_SHORT_NAME` varchar(8) DEFAULT NULL, `DISABILITIES` varchar(1024) DEFAULT NULL, PRIMARY KEY (`USER_ID`))"
    )
  )

  /**
   * Upgrades the database named by the connection details up to GlobalSettings.SQL_VERSION, using
   * the steps above.
   */
  def run(): Unit = run(m_settings.DB_CONNECTION_DETAILS, GlobalSettings.SQL_VERSION)
}
