package zennolia.framework.model.db.address

import slick.driver.MySQLDriver.api._
import slick.driver.MySQLDriver.backend.DatabaseDef

import scala.concurrent.Future

class CitiesTable(m_db: DatabaseDef) extends TableQuery(new CitiesTableScheme(_)) {

  def insert(city: City): Future[Int] = {
    // Returns the generated ID rather than the affected-row count.
    val insertAction =  this returning this.map(_.cityID)  += city
    m_db.run(insertAction)
  }

  def getCityByCityID(cityID: Int): Future[City] = {
    // head fails the Future if no row matches.
    val getCityByCityIDDBAction = this.filter(_.cityID === cityID).result.head
    m_db.run(getCityByCityIDDBAction)
  }

  def filterCities(cityName: String) = {
    this.filter(_.cityName === cityName)
  }

  /**
    * The uniqueness check and the insert run as one statement at the DB level;
    * afterwards the ID of the city with the given name is returned.
    */
  def insertIfNotExists(city: City): Future[Int] = {
    val insertIfNotExistsAction = sqlu"insert citiestable (CITY_NAME) select ${city.cityName} from dual where not exists (select * from citiestable where CITY_NAME = ${city.cityName});"
    // The insert's row count is discarded; head yields the ID of the first city with this name.
    val insertIfNotExistsAndGetCitySequence = insertIfNotExistsAction andThen filterCities(city.cityName).map(_.cityID).result.head
    m_db.run(insertIfNotExistsAndGetCitySequence)
  }

}
