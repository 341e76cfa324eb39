/*
 * Maps the country table to the Country case class and runs inserts and lookups on the given MySQL
 * database, each returning a Future. A plain insert returns the generated key. The conditional
 * insert runs a raw statement followed by a select by name, so a name already present yields its
 * existing ID. Lookups use head, so an empty result fails the future.
 */
package zennolia.framework.model.db.address

import slick.driver.MySQLDriver.api._
import slick.driver.MySQLDriver.backend.DatabaseDef
import slick.lifted.ProvenShape

import scala.concurrent.Future

/**
 * countryID is None for a row not yet stored; the auto-increment column supplies it.
 */
case class Country (countryID: Option[Int],
                    countryName: String)

class CountriesTableScheme(tag: Tag) extends Table[Country](tag, "countriestable") {
  def countryID: Rep[Int] = column[Int]("COUNTRY_ID", O.PrimaryKey, O.AutoInc)
  def countryName: Rep[String] = column[String]("COUNTRY_NAME")
  /**
   * countryID.? lifts the key to Option, which lets Country(None, name) be inserted.
   */
  def * : ProvenShape[Country] = (countryID.?, countryName) <> (Country.tupled, Country.unapply)
}

// data access object:
class CountriesTable(m_db: DatabaseDef) extends TableQuery(new CountriesTableScheme(_)) {

  //  -------------------------------------------------------------------------------------------
  //  INSERT:
  //  -------------------------------------------------------------------------------------------

  // returns Int - auto incremented country ID:
  // ---------------------------------------------------------------------------------------------
  def insert(country: Country):
    Future[Int] = {

      val insertAction =
        // returning makes the action yield the generated COUNTRY_ID instead of the affected row
        // count.
        this returning this.map(_.countryID) += country

      m_db.run(insertAction)
  }

  // returns Int - country ID (auto incremented or existing):
  // ---------------------------------------------------------------------------------------------
  def insertIfNotExists(country: Country):
    Future[Int] = {

      import slick.jdbc.SQLActionBuilder
      import slick.jdbc.SetParameter

      // raw MySQL sentence: INSERT countriestable if not exists:
      val res = new SQLActionBuilder(
        Vector("insert countriestable (COUNTRY_NAME) select ? from dual where not exists (select * from countriestable where COUNTRY_NAME = ?);"),
        SetParameter[Unit]( (u, pp) => {
          // Binds the name to the first placeholder, the value selected for insertion.
          implicitly[SetParameter[String]].applied(country.countryName)(u, pp)
          // Binds the name again for the NOT EXISTS comparison; the order must match the
          // placeholders.
          implicitly[SetParameter[String]].applied(country.countryName)(u, pp) } ) )

      val insertIfNotExistsAction = res.asUpdate

      val insertIfNotExistsAndGetCountryIDSequence =
          // andThen discards the update count and runs the select afterwards, whether one row or
          // none was inserted.
          insertIfNotExistsAction andThen
          this.filter(countryRow => countryRow.countryName === country.countryName).map(_.countryID).result.head

      m_db.run(insertIfNotExistsAndGetCountryIDSequence)
  }

  //  -------------------------------------------------------------------------------------------
  //  SELECT:
  //  -------------------------------------------------------------------------------------------

  // get a single Country, by it's country ID (primary key lookup):
  // returns: Future[Country]
  // ---------------------------------------------------------------------------------------------
  def getCountryByCountryID(countryID: Int):
    Future[Country] = {

    val getCountryByCountryIDDBAction =
      // No matching row makes head fail the future with NoSuchElementException.
      this.filter(countryRow => countryRow.countryID === countryID).result.head

    m_db.run(getCountryByCountryIDDBAction)
  }
}
