/*
 * Maps Street rows to the streetstable MySQL table through Slick and runs inserts and lookups
 * asynchronously on the given Database, each returning a Future. StreetsTableScheme defines the
 * columns, and StreetsTable queries over it.
 */
package zennolia.framework.model.db.address

import slick.driver.MySQLDriver.api._
import scala.concurrent._
import ExecutionContext.Implicits.global

case class Street(
                 streetID: Option[Int],
                 streetName: String
                   )

class StreetsTableScheme(tag: Tag)
  extends Table[Street](tag, "streetstable") {
  def streetID = column[Int]("STREET_ID", O.PrimaryKey, O.AutoInc)

  def streetName = column[String]("STREET_NAME")

  /**
   * The optional streetID lets a Street with None be inserted so the database assigns the
   * auto-increment key.
   */
  def * = (streetID.?, streetName) <>(Street.tupled, Street.unapply _)
}

class StreetsTable(m_db: Database)
  extends TableQuery(new StreetsTableScheme(_)) {

  def insert(street: Street): Future[Int] = {
    // Returning the mapped ID column makes the Future yield the generated STREET_ID rather than an
    // affected-row count.
    val insertAction = this.returning(this.map(_.streetID)) += street
    m_db.run(insertAction)
  }

  def filterStreets(streetName: String) = {
    this.filter(_.streetName === streetName)
  }

  // Inserts the street only if no row with the same name exists, then returns the ID of the matching row
  def insertIfNotExists(street: Street): Future[Int] = {
    val insertIfNotExistsAction = sqlu"insert streetstable (STREET_NAME) select ${street.streetName} from dual where not exists (select * from streetstable where STREET_NAME = ${street.streetName} );"
    val insertIfNotExistsAndGetStreetIDSequence =
      insertIfNotExistsAction andThen
      // head takes the first matching ID after the conditional insert.
      filterStreets(street.streetName).map(_.streetID).result.head
    m_db.run(insertIfNotExistsAndGetStreetIDSequence)
  }

  def getStreetByStreetID(streetID: Int): Future[Street] = {
    val getStreetByStreetIDDBAction =
      // head fails the Future when no row has this ID.
      this.filter(_.streetID === streetID).result.head
    m_db.run(getStreetByStreetIDDBAction)
  }

}
