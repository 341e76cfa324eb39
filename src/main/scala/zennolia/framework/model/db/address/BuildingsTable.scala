/*
 * Maps the MySQL buildingstable to BuildingRow values and runs asynchronous queries on it.
 * BuildingTableScheme defines the columns and the row mapping, and BuildingsTable, a TableQuery
 * over that scheme, runs each action on the database it is given and returns a Future.
 * insertIfNotExists pairs a raw conditional insert with the filterBuilding lookup, so it yields
 * the ID of the matching row whether it was just added or already there.
 */
package zennolia.framework.model.db.address

import zennolia.core.model.db.DBUtils
import slick.driver.MySQLDriver.api._

import scala.concurrent.Future

case class BuildingRow(buildingID: Option[Long], countryID: Int, stateID: Option[Int], cityID: Int, streetID: Int, building: String)

class BuildingTableScheme(tag: Tag) extends Table[BuildingRow](tag, "buildingstable") {
  
  def buildingID = column[Long]("BUILDING_ID", O.PrimaryKey, O.AutoInc)
  def countryID = column[Int]("COUNTRY_ID")
  def stateID = column[Int]("STATE_ID")
  def cityID = column[Int]("CITY_ID")
  def streetID = column[Int]("STREET_ID")
  def building = column[String]("BUILDING")
  
  /**
   * The .? on buildingID and stateID turns NULL into None, and lets an insert leave the
   * auto-increment ID out.
   */
  def * = (buildingID.?, countryID, stateID.?, cityID, streetID, building) <> (BuildingRow.tupled, BuildingRow.unapply _)
}

class BuildingsTable(m_db: slick.driver.MySQLDriver.backend.DatabaseDef) extends TableQuery(new BuildingTableScheme(_)) {
  /**
   * With returning, the Future holds the generated BUILDING_ID rather than a row count.
   */
  def insert(buildingRow: BuildingRow): Future[Long] = m_db.run {
    (this returning this.map(_.buildingID)) += buildingRow
  }
  /**
   * A row matches only when all five data columns are equal.
   */
  def filterBuilding(buildingRow: BuildingRow) = filter {
    row =>
      // a missing state matches only rows whose STATE_ID is NULL
      (row.countryID === buildingRow.countryID) &&
        ((row.stateID.?.isDefined && buildingRow.stateID.isDefined && row.stateID === buildingRow.stateID) ||
          (row.stateID.?.isEmpty && buildingRow.stateID.isEmpty)) && (row.cityID === buildingRow.cityID) &&
        (row.streetID === buildingRow.streetID) && (row.building === buildingRow.building)
  }
  def insertIfNotExists(buildingRow: BuildingRow): Future[Long] = m_db.run {
    val stateIDComparisonOperator = DBUtils.getComparisonOperator(buildingRow.stateID)
    val stateID = buildingRow.stateID.map(_.toString).getOrElse(null)

    // The comparison operator is spliced in raw through #$, while the state value stays a bound
    // parameter that is null when no state is given.
    val insertIfNotExistsAction = sqlu"""insert into buildingstable (COUNTRY_ID, STATE_ID, CITY_ID, STREET_ID, BUILDING) 
          select ${buildingRow.countryID}, ${stateID}, ${buildingRow.cityID}, ${buildingRow.streetID}, ${buildingRow.building} 
          from dual where not exists (select * from buildingstable where COUNTRY_ID = ${buildingRow.countryID} 
          AND STATE_ID #$stateIDComparisonOperator $stateID AND CITY_ID = ${buildingRow.cityID} AND STREET_ID = ${buildingRow.streetID} 
          AND BUILDING = ${buildingRow.building});"""

    // The lookup runs after the insert whether or not a row was added; head fails the Future if
    // nothing matches.
    insertIfNotExistsAction.andThen(filterBuilding(buildingRow).map(_.buildingID).result.head)
  }
  def getAllBuildingIDs(): Future[Seq[Long]] = m_db.run {
    this.map(_.buildingID).result
  }
  def getBuildingIDsWithOffset(offset: Long, limit: Long): Future[Seq[Long]] = m_db.run {
    // No sort is applied, so pages follow the database's row order; offset 20 and limit 10 give
    // the 21st to 30th IDs.
    this.map(_.buildingID).drop(offset).take(limit).result
  }
}
