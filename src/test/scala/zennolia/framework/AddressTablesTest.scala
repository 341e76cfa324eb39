/*
 * Checks the address tables against the per-run MariaDB schema from FrameworkTestSupport.
 * Countries, states, cities and streets are looked up by name, and inserting a name that already
 * exists must return the existing id. Buildings and addresses match on all their columns, optional
 * ones included, so rows that differ only in an optional field get separate ids. The
 * address-to-building map is read back by address, by building and as a page.
 */
package zennolia.framework

import org.junit.Assert._
import org.junit.{AfterClass, Test}
import zennolia.framework.FrameworkTestSupport._
import zennolia.framework.model.db.address._

object AddressTablesTest {
  /**
   * JUnit needs AfterClass methods to be static, and a method on the companion object gets a
   * static forwarder on the class. The schema is dropped once, after all tests.
   */
  @AfterClass def stop(): Unit = dropSchema()
}

class AddressTablesTest {

  @Test def namedRowsAreInsertedOnce(): Unit = {
    val countries = new CountriesTable(db)
    // The first call inserts the row and returns its new id. The second call with the same name
    // returns that same id and adds no row.
    val israel = await(countries.insertIfNotExists(Country(None, "Israel")))
    assertEquals(israel, await(countries.insertIfNotExists(Country(None, "Israel"))))
    assertEquals(Country(Some(israel), "Israel"), await(countries.getCountryByCountryID(israel)))
    // Plain insert of a different name gets a different id.
    assertNotEquals(israel, await(countries.insert(Country(None, "France"))))

    val states = new StatesTable(db)
    val state = await(states.insertIfNotExists(State(None, "North")))
    assertEquals(state, await(states.insertIfNotExists(State(None, "North"))))
    assertEquals(State(Some(state), "North"), await(states.getStateByStateID(state)))

    val cities = new CitiesTable(db)
    val city = await(cities.insertIfNotExists(City(None, "Haifa")))
    assertEquals(city, await(cities.insertIfNotExists(City(None, "Haifa"))))
    assertEquals(City(Some(city), "Haifa"), await(cities.getCityByCityID(city)))

    val streets = new StreetsTable(db)
    val street = await(streets.insertIfNotExists(Street(None, "Herzl")))
    assertEquals(street, await(streets.insertIfNotExists(Street(None, "Herzl"))))
    assertEquals(Street(Some(street), "Herzl"), await(streets.getStreetByStreetID(street)))
  }

  @Test def buildingsAndAddressesAreInsertedOnce(): Unit = {
    val buildings = new BuildingsTable(db)
    val withoutState = BuildingRow(None, 1, None, 2, 3, "12")
    val building = await(buildings.insertIfNotExists(withoutState))
    assertEquals(building, await(buildings.insertIfNotExists(withoutState)))
    // The None stateID counts in the match: the same building with stateID 4 is a new row, and
    // repeating that insert gives back its own id.
    val withState = await(buildings.insertIfNotExists(withoutState.copy(stateID = Some(4))))
    assertNotEquals(building, withState)
    assertEquals(withState, await(buildings.insertIfNotExists(withoutState.copy(stateID = Some(4)))))
    // The filter keeps only the two ids made here, so other rows in the page don't matter. The
    // page must list them in the order they were inserted.
    assertEquals(Seq(building, withState), await(buildings.getBuildingIDsWithOffset(0, 10)).filter(Set(building, withState)))

    val addresses = new AddressesTable(db)
    val bare = AddressRow(None, 1, None, 2, 3, "12", None, None, None, None, 34.78, 32.08)
    // For addresses, insertIfNotExists returns a pair of whether a row was added and the id.
    // Inserting the same row again gives (false, id).
    val (inserted, address) = await(addresses.insertIfNotExists(bare))
    assertTrue(inserted)
    assertEquals((false, address), await(addresses.insertIfNotExists(bare)))
    val full = bare.copy(stateID = Some(4), entrance = Some("A"), floor = Some("2"), apartment = Some("5"), room = Some("1"))
    val (_, fullAddress) = await(addresses.insertIfNotExists(full))
    assertEquals((false, fullAddress), await(addresses.insertIfNotExists(full)))
    // Reading the rows back gives every optional field as it was inserted, and the bare address
    // still has its Nones. So the two inserts stayed separate rows.
    assertEquals(full.copy(addressID = Some(fullAddress)), await(addresses.getAddressByID(fullAddress)))
    assertEquals(bare.copy(addressID = Some(address)), await(addresses.getAddressByID(address)))

    val map = new AddressToBuildingMapTable(db)
    await(map.insertAddressToBuildingMap(AddressToBuildingMap(address, building)))
    await(map.insertAddressToBuildingMap(AddressToBuildingMap(fullAddress, building)))
    assertEquals(Some(AddressToBuildingMap(address, building)), await(map.getByAddressID(address)))
    assertEquals(Set(address, fullAddress), await(map.getAddressesIDs(building)).toSet)
    assertEquals(2, await(map.getByBuildingID(building)).size)
    // getBuildings gives one entry per map row, so a building mapped from two addresses is listed
    // twice.
    assertEquals(Seq(building, building), await(map.getBuildings(0, 10)))
    // Mapping an address that is already mapped to a second building must fail.
    assertTrue(scala.util.Try(await(map.insertAddressToBuildingMap(AddressToBuildingMap(address, withState)))).isFailure)
  }
}
