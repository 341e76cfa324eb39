package zennolia.framework.model.db.sql

import slick.driver.MySQLDriver.api._
import scala.concurrent.Future

case class SQLVersion(version: Int)
class SQLVersionTableScheme(tag: Tag) extends Table[SQLVersion](tag, "sqlversiontable") {
	def version = column[Int]("VERSION", O.PrimaryKey)

	//The * method is the default "projection" to be used in queries.
	def * = version <> (SQLVersion, SQLVersion.unapply)
}

class SQLVersionTable(m_db: Database) extends TableQuery(new SQLVersionTableScheme(_)) {

	/**
	 * Sets VERSION on every row, not just one; an empty table yields zero updated rows.
	 */
	def updateDBAction(newVersion: Int): DBIO[Int] = this.map(_.version).update(newVersion)

	def update(newVersion: Int): Future[Int] = {
		val updateAction: DBIO[Int] = updateDBAction(newVersion)
		m_db.run(updateAction)
	}

	def getVersion(): Future[SQLVersion] = {
		//Reads the first stored version row
		val takeOneAction = this.take(1).result.head
		// The Future fails if the table has no rows, because of head.
		m_db.run(takeOneAction)
	}
}
