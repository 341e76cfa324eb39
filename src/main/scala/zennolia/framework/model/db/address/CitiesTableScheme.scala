package zennolia.framework.model.db.address

import slick.driver.MySQLDriver.api._
import slick.lifted.ProvenShape


class CitiesTableScheme(tag: Tag) extends Table[City](tag, "citiestable") {

  /**
   * Auto-incremented, so Slick leaves it out of inserts and the database generates the value.
   */
  def cityID: Rep[Int] = column[Int]("CITY_ID", O.PrimaryKey, O.AutoInc) // This is the primary key column
  def cityName: Rep[String] = column[String]("CITY_NAME")

  // Every table needs a * projection with the same type as the table's type parameter
  def * : ProvenShape[City] = (cityID.?, cityName).<>(City.tupled, City.unapply)

}
