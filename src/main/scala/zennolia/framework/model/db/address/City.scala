/*
 * Holds one city row, mapped by CitiesTableScheme to CITY_ID and CITY_NAME.
 */
package zennolia.framework.model.db.address

/**
 * cityID is an Option because the database auto-increments CITY_ID on insert.
 */
case class City(cityID: Option[Int], cityName: String)
