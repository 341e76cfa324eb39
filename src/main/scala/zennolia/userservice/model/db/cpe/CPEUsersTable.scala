/*
 * Maps CPE users to a MySQL table through Slick and runs inserts and ID lookups on the database
 * passed in, returning futures; the role column depends on the imported implicit mapper.
 */
package zennolia.userservice.model.db.cpe

import zennolia.core.model.cpe.{CPEUser, CPEUserRole}
import zennolia.core.model.cpe.CPEUserRole.CPEUserRole
import zennolia.userservice.model.db.cpe.CPEUserRoleMapper._
import slick.driver.MySQLDriver.api._
import slick.driver.MySQLDriver.backend.DatabaseDef

import scala.concurrent.Future

object CPEUserRoleMapper {

  // Roles are stored in the database by their enumeration name
  implicit val cpeUserRoleMapper = MappedColumnType.base[CPEUserRole, String](
    e => e.toString,
    s => CPEUserRole.withName(s)
  )

}

class CPEUsersTableScheme(tag: Tag) extends Table[CPEUser](tag, "cpesuserstable") {

  def id = column[String]("ID", O.PrimaryKey)

  def firstName = column[String]("FIRST_NAME")

  def lastName = column[String]("LAST_NAME")

  def cpeUserRole = column[CPEUserRole]("CPE_USER_ROLE")

  def pictureUrl = column[String]("PICTURE_URL")

  /**
   * pictureUrl.? reads the column as an Option, so a NULL picture becomes None.
   */
  override def * = (id, firstName, lastName, cpeUserRole, pictureUrl.?) <>(CPEUser.tupled, CPEUser.unapply)

}

class CPEUsersTable(m_db: DatabaseDef) extends TableQuery[CPEUsersTableScheme](new CPEUsersTableScheme(_)) {

  def insert(cpeUser: CPEUser): Future[Int] = {
    // The future holds the inserted row count; reusing an existing primary-key ID fails it.
    val insertDBAction = this += cpeUser
    m_db.run(insertDBAction)
  }

  def getCPEUserByID(cpeUserID: String): Future[Option[CPEUser]] = {
    // ID is the primary key, so headOption gives at most one user, or None when absent.
    val getCPEUserByIDDBAction = this.filter(_.id === cpeUserID).result.headOption
    m_db.run(getCPEUserByIDDBAction)
  }

}
