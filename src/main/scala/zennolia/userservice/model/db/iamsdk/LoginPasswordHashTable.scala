/*
 * Maps a MySQL table of entity IDs and password hashes through Slick, and offers insert, lookup,
 * existence-check and delete queries that each build a database action and run it on the given
 * database, returning a Future.
 */
package zennolia.userservice.model.db.iamsdk

import slick.driver.MySQLDriver.api._
import slick.driver.MySQLDriver.backend.DatabaseDef

import scala.concurrent.Future

case class LoginPasswordHash(entityID: String, passwordHash: String)

class LoginPasswordHashTableScheme(tag: Tag) extends Table[LoginPasswordHash](tag, "loginpasswordhashtable") {

	def entityID = column[String]("ENTITY_ID")

	def passwordHash = column[String]("PASSWORD_HASH")

	/**
	 * Converts column tuples to LoginPasswordHash rows and back.
	 */
	def * = (entityID, passwordHash) <>(LoginPasswordHash.tupled, LoginPasswordHash.unapply)
}

class LoginPasswordHashTable(m_db: DatabaseDef) extends TableQuery[LoginPasswordHashTableScheme](new LoginPasswordHashTableScheme(_)) {

	def insert(loginPasswordHash: LoginPasswordHash): Future[Int] = {

		val insertDBAction = this += loginPasswordHash

		m_db.run(insertDBAction)

	}

	def getLoginPasswordHash(entityID: String, passwordHash: String): Future[Option[LoginPasswordHash]] = {

		val getLoginPasswordHashDBAction =
			// Only a row whose ID and stored hash both equal the arguments matches; headOption
			// gives None when none does.
			this.filter(row => row.entityID === entityID && row.passwordHash === passwordHash).result.headOption

		m_db.run(getLoginPasswordHashDBAction)
	}

	def isEntityIDExists(entityID: String): Future[Boolean] = {

		val existsByEntityIDDBAction = this.filter(_.entityID === entityID).exists.result

		m_db.run(existsByEntityIDDBAction)
	}

	def removeByEntityID(entityID: String): Future[Int] = {

		// Removes every row with this ID; the Future holds the count removed, zero if none.
		val removeByEntityIDAction = this.filter(_.entityID === entityID).delete

		m_db.run(removeByEntityIDAction)

	}

}
