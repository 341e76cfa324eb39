/*
 * Stores postal addresses with their coordinates in a MySQL table through Slick. AddressRow is the
 * in-memory form, AddressesTableScheme maps it to columns, and AddressesTable runs queries on the
 * Database it is given. insertIfNotExists first runs a raw SQL insert guarded by a not-exists
 * check, then looks the row up again with filterAddress to return its key. Lookups that find no
 * row fail their Future instead of returning an empty value.
 */
package zennolia.framework.model.db.address

import zennolia.core.model.db.DBUtils

import scala.concurrent.Future
import slick.driver.MySQLDriver.api._
import slick.lifted.ProvenShape

import scala.concurrent.ExecutionContext

/**
 * One address. addressID is None until the database assigns a key, and each Option field stands
 * for a nullable column.
 */
case class AddressRow(addressID: Option[Long], countryID: Int, stateID: Option[Int], cityID: Int,
                      streetID: Int, building: String, entrance: Option[String],
                      floor: Option[String], apartment: Option[String], room: Option[String],
                      longitude: Double, latitude: Double)

class AddressesTableScheme(tag : Tag) extends Table[AddressRow](tag, "adressestable") {
  def addressID = column[Long]("ADDRESS_ID", O.PrimaryKey, O.AutoInc)
  def countryID = column[Int]("COUNTRY_ID")
  def stateID = column[Int]("STATE_ID")
  def cityID = column[Int]("CITY_ID")
  def streetID = column[Int]("STREET_ID")
  def building = column[String]("BUILDING")
  def entrance = column[String]("ENTRANCE")
  def floor = column[String]("FLOOR")
  def apartment = column[String]("APARTMENT")
  def room = column[String]("ROOM")
  def longitude = column[Double]("LONGITUDE")
  def latitude = column[Double]("LATITUDE")

  /**
   * The .? projections convert nullable columns to and from Options, so a NULL STATE_ID reads back
   * as stateID = None.
   */
  def * : ProvenShape[AddressRow] = (addressID.?, countryID, stateID.?, cityID, streetID, building, entrance.?,
    floor.?, apartment.?, room.?, longitude, latitude) <> (AddressRow.tupled, AddressRow.unapply)
}

class AddressesTable(m_db : Database) extends TableQuery[AddressesTableScheme](new AddressesTableScheme(_)) {
  /**
   * Taken from the database's executor, so the map and flatMap in insertIfNotExists need no
   * context from the caller.
   */
  implicit val executionContext: ExecutionContext =  m_db.executor.executionContext

  def insert(addressesRow : AddressRow) : Future[Long] = {
    // returning makes the action yield the auto-incremented ADDRESS_ID generated for the new row,
    // not a row count.
    val insertAction = (this returning this.map(_.addressID)) += addressesRow

    m_db.run(insertAction)
  }

  /**
   * Builds an unexecuted query for rows that match every field except the key and the coordinates.
   * stateID matches only when both sides hold the same value or both are empty, so Some(5) never
   * matches a NULL state.
   */
  def filterAddress(addressRow : AddressRow) = {
    val entrance = addressRow.entrance.orNull
    val floor = addressRow.floor.orNull
    val apartment = addressRow.apartment.orNull
    val room = addressRow.room.orNull

    this.filter(row =>
      row.countryID === addressRow.countryID &&
        ((row.stateID.?.isDefined && addressRow.stateID.isDefined && row.stateID === addressRow.stateID) ||
          (row.stateID.?.isEmpty && addressRow.stateID.isEmpty)) &&
        row.cityID === addressRow.cityID && row.streetID === addressRow.streetID &&
        row.building === addressRow.building && row.entrance === entrance &&
        row.floor === floor && row.apartment === apartment && row.room === room
    )
  }

  def insertIfNotExists(addressRow : AddressRow) : Future[(Boolean, Long)] = {
    val entrance: String = addressRow.entrance.orNull
    val floor: String = addressRow.floor.orNull
    val apartment: String = addressRow.apartment.orNull
    val room: String = addressRow.room.orNull
    // Bound as a string parameter, or as NULL when no state is given.
    val stateIDString : String = addressRow.stateID.map(_.toString).orNull

    // The operator text is chosen from each Option and spliced in raw via #$ below, while the
    // values themselves are bound as parameters.
    val entranceComparison = DBUtils.getComparisonOperator(addressRow.entrance)
    val floorComparison = DBUtils.getComparisonOperator(addressRow.floor)
    val apartmentComparison = DBUtils.getComparisonOperator(addressRow.apartment)
    val roomComparison = DBUtils.getComparisonOperator(addressRow.room)
    val stateIDComparison = DBUtils.getComparisonOperator(addressRow.stateID)

    val insertIfNotExistsAction =
      // Selecting from dual behind a not-exists guard makes the insert affect zero rows when a
      // matching address is already stored.
      sqlu"""insert into adressestable (COUNTRY_ID, STATE_ID, CITY_ID, STREET_ID, BUILDING, ENTRANCE, FLOOR,
                                              APARTMENT, ROOM, LONGITUDE, LATITUDE)
                   select ${addressRow.countryID}, ${stateIDString}, ${addressRow.cityID}, ${addressRow.streetID},
                          ${addressRow.building}, ${entrance}, ${floor}, ${apartment}, ${addressRow.room},
                          ${addressRow.longitude}, ${addressRow.latitude}
                   from dual
                   where not exists (select * from adressestable where COUNTRY_ID = ${addressRow.countryID} AND
                        STATE_ID #${stateIDComparison} ${stateIDString} AND CITY_ID = ${addressRow.cityID} AND
                        STREET_ID = ${addressRow.streetID} AND BUILDING = ${addressRow.building} AND
                        ENTRANCE #${entranceComparison} ${entrance} AND FLOOR #${floorComparison} ${floor} AND
                        APARTMENT #${apartmentComparison} ${apartment} AND ROOM #${roomComparison} ${room});"""

    // head makes the Future fail if no matching row is found.
    val getAddressID = filterAddress(addressRow).map(_.addressID).result.head

    // The lookup runs only after the insert finishes. A count of 0 rows gives (false, existingID),
    // and a count of 1 gives (true, newID).
    m_db.run(insertIfNotExistsAction).flatMap(insertSuccess =>
      m_db.run(getAddressID).map(addressID => (insertSuccess > 0, addressID)))
  }

  def getAddressByID(addressID : Long) : Future[AddressRow] = {
    // Fails the Future with NoSuchElementException when no row has this key.
    val getAddressByIDDBAction = this.filter(_.addressID === addressID).result.head

    m_db.run(getAddressByIDDBAction)
  }
}
