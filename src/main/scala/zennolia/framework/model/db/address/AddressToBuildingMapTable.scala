/*
 * Stores which building each address belongs to in a MySQL table via Slick: a row class, a schema
 * binding its two columns, and a query object whose methods run inserts and lookups on the given
 * database, each returning a Future.
 */
package zennolia.framework.model.db.address

import scala.concurrent.Future

import slick.driver.MySQLDriver.api._
import slick.driver.MySQLDriver.backend.DatabaseDef

case class AddressToBuildingMap(
                                 addressID: Long,
                                 buildingID: Long
                               )

class AddressToBuildingMapTableScheme(tag: Tag) extends Table[AddressToBuildingMap](tag, "addresstobuildingmaptable") {
  /**
   * Primary key: each address maps to at most one building, and inserting a duplicate address
   * fails the returned Future.
   */
  def addressID = column[Long]( "ADDRESS_ID", O.PrimaryKey )

  def buildingID = column[Long]( "BUILDING_ID" );

  def * = ( addressID, buildingID ) <> ( AddressToBuildingMap.tupled, AddressToBuildingMap.unapply )
}

class AddressToBuildingMapTable(m_db: DatabaseDef) extends TableQuery( new AddressToBuildingMapTableScheme( _ ) ) {
  def insertAddressToBuildingMap(addressToBuildingMap: AddressToBuildingMap ): Future[Int] = m_db.run( this += addressToBuildingMap )

  def getByAddressID( addressID: Long ): Future[ Option[AddressToBuildingMap] ] = m_db.run( this.filter( _.addressID === addressID ).result.headOption )
  def getByBuildingID( buildingID: Long ): Future[ Seq[AddressToBuildingMap] ] = m_db.run( this.filter( _.buildingID === buildingID ).result )

  def getBuildings(offset: Long, limit: Long):Future[Seq[Long]] = {
    // No ordering or deduplication is applied, so a building linked to several addresses appears
    // once per address.
    m_db.run(this.map(_.buildingID).drop(offset).take(limit).result)
  }

  def getAddressesIDs(buildingID: Long):Future[Seq[Long]] = {
    m_db.run(this.filter(_.buildingID === buildingID).map(_.addressID).result)
  }

}
