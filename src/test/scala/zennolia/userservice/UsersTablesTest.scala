/*
 * Exercises UsersTable and UsersExtraDataTable directly, without the service, on a schema built by
 * the user service's upgrade routine up to GlobalSettings.SQL_VERSION. The schema is created on
 * the first use of the lazy usersDB, shared by both tests, and dropped after the class. One test
 * takes two users through lookups, updates, scoring, invalidation and removal. The other covers
 * extra data under the fixed user IDs 77 and 78.
 */
package zennolia.userservice

import org.junit.Assert._
import org.junit.{AfterClass, Test}
import slick.driver.MySQLDriver.api._
import zennolia.core.model.user._
import zennolia.framework.FrameworkTestSupport._
import zennolia.framework.model.db.sql.DBConnectionDetails
import zennolia.userservice.configuration.GlobalSettings
import zennolia.userservice.model.db.DBUpgradeRoutine
import zennolia.userservice.model.db.user.{UsersExtraDataTable, UsersTable}

import scala.concurrent.ExecutionContext.Implicits.global

/**
  * The users' tables as the user service's SQL upgrade routine creates them.
  */
object UsersTablesTest {
  val schema = s"users_test_${System.currentTimeMillis()}"
  lazy val usersDB = {
    // The routine is given null settings, which works only while its steps and run do not read
    // them.
    DBUpgradeRoutine(null).run(DBConnectionDetails(s"$hostURL/$schema", hostURL, schema, user, password, driver, 2), GlobalSettings.SQL_VERSION)
    Database.forURL(s"$hostURL/$schema", user, password, driver = driver)
  }

  /**
   * If no test forced usersDB, this forces it, creating the schema only to drop it.
   */
  @AfterClass def stop(): Unit = await(usersDB.run(sqlu"DROP DATABASE IF EXISTS #$schema"))
}

class UsersTablesTest {
  import UsersTablesTest.usersDB

  val users = new UsersTable(usersDB)
  /**
   * This user starts with score 10 and 1 report, the base of the scoring check below.
   */
  val newUser = User(None, Some(UserType.values.head), Some("Noa"), Some("Cohen"), None, None, None, None, Some(10), Some(1),
    None, None, None, None, None, None, None)

  /**
   * Only email and phone number differ between inserted users; the Int the insert yields serves as
   * the user's ID.
   */
  def insert(email: String, phoneNumber: String): Int =
    await(usersDB.run(users.insertUserDBAction(newUser.copy(email = Some(email), phoneNumber = Some(phoneNumber)))))

  @Test def usersAreFoundUpdatedAndRemoved(): Unit = {
    val noa = insert("noa@example.com", "+972500000001")
    val dana = insert("dana@example.com", "+972500000002")
    assertEquals(Some("noa@example.com"), await(users.getUserByID(noa)).email)
    assertEquals(Some(noa), await(users.getUserByEmail("noa@example.com")).id)
    // The ID 100 past the second user matches no row and is simply left out, so two users come
    // back.
    assertEquals(Set(noa, dana), await(users.getUsers(Seq(noa, dana, dana + 100))).flatMap(_.id).toSet)
    assertTrue(await(usersDB.run(users.isUserExists("dana@example.com"))))

    assertEquals(1, await(users.updatePhoneNumber("dana@example.com", "+972500000003")))
    assertEquals(Some(dana), await(users.getUserByPhoneNumber("+972500000003")).id)
    // The first user is the excluded one, so only the second matches its new number.
    assertEquals(Seq(dana), await(users.getUsersByPhoneNumbersExceptUser(noa, List("+972500000001", "+972500000003"))).flatMap(_.id))
    // ID 0 belongs to no inserted user, so both come back, in ascending ID order.
    assertEquals(Seq(noa, dana), await(users.getUsersByPhoneNumbersExceptUserSortedByID(0, List("+972500000001", "+972500000003"))).flatMap(_.id))

    assertEquals(1, await(users.updateUserTypeByID(noa, UserType.values.last)))
    // The condition names the first user's former type, so no row changes; the next call names the
    // current type and changes first name and gender in one row.
    assertEquals(0, await(usersDB.run(users.updateUserWithUserTypeConditionDBAction(noa, Some("Maya"), None, None, None, UserType.values.head))))
    assertEquals(1, await(usersDB.run(users.updateUserWithUserTypeConditionDBAction(noa, Some("Maya"), None, None, Some(GenderType.FEMALE), UserType.values.last))))
    assertEquals((Some("Maya"), Some(GenderType.FEMALE)), { val maya = await(users.getUserByID(noa)); (maya.firstName, maya.gender) })

    assertEquals(1, await(users.updateScoreOnStopWork(noa, 4)))
    val scored = await(users.getUserByID(noa))
    // Adding 4 to score 10 gives 14, and the reports go from 1 to 2; the expected credibility 7.0
    // is 14 divided by 2.
    assertEquals((Some(14), Some(2), Some(7.0f)), (scored.score, scored.numberOfReports, scored.credibility))

    assertEquals(1, await(users.invalidateUser(noa)))
    // After invalidation, lookups by phone find nothing, yet the removal below still deletes one
    // row, so the row remained.
    assertEquals(None, await(usersDB.run(users.getUserIDByPhoneNumberDBAction("+972500000001"))))
    assertEquals(None, await(users.getUserOptionByPhoneNumber("+972500000001")))
    assertEquals(1, await(users.removeUserByUserID(noa)))
    assertEquals(None, await(users.getUserOptionByID(noa)))
  }

  @Test def extraDataIsInsertedOnceAndUpdated(): Unit = {
    val extraData = new UsersExtraDataTable(usersDB)
    val data = UserExtraData(77, Some("nuts"), Some("IL"), Some(Seq(UserDisabilities.VISUAL_IMPAIRMENT)))
    assertEquals(data, await(usersDB.run(extraData.insertIfNotExistsAndGetUserExtraDataAction(data, 77))))
    // The second insert, without allergies, still returns the original data, so an existing row is
    // kept, not overwritten.
    assertEquals(data, await(usersDB.run(extraData.insertIfNotExistsAndGetUserExtraDataAction(data.copy(allergies = None), 77))))

    assertEquals(1, await(extraData.updateUserExtraData(data.copy(allergies = Some("milk"), countryShortName = Some("FR"), disabilities = None))))
    // Country is expected to stay IL though FR was sent, so the update does not write the country.
    assertEquals(data.copy(allergies = Some("milk"), disabilities = None), await(extraData.getUserExtraData(77)))
    await(extraData.insertUserExtraData(UserExtraData(78, None, None, Some(Nil))))
    // IDs are sorted before comparing, so row order does not matter.
    assertEquals(Seq(77, 78), await(extraData.getUsersExtraData(Seq(77, 78))).map(_.userID).sorted)
    assertEquals(1, await(extraData.removeByUserID(78)))
    assertEquals(None, await(extraData.getUserExtraDataOption(78)))
  }
}
