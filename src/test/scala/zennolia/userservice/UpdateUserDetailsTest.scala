/*
 * Tests the user service's UpdateUserDetailsRequest endpoint on a schema the service upgrades from
 * version 2 at start-up. Before the class, only the first two steps of the service's own upgrade
 * routine are applied; then the service is started through UserServiceTestSupport. Each test
 * inserts its own user in the shared schema, posts updates over HTTP, and compares what the users
 * and extra-data tables hold afterwards. The schema is dropped after the class.
 */
package zennolia.userservice

import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import spray.json._
import zennolia.core.model.user.{GenderType, User, UserDisabilities, UserExtraData, UserType}
import zennolia.core.security.APITokenPolicyAdvanced
import zennolia.core.view.protocol.UpdateUserDetailsRequest
import zennolia.core.view.protocol.UserServiceProtocol.UpdateUserDetailsRequestFormat
import zennolia.framework.model.db.sql.{DBUpgradeBaseRoutine, SQLVersionTable}
import zennolia.userservice.UserServiceTestSupport._
import zennolia.userservice.configuration.SettingsImpl
import zennolia.userservice.model.db.DBUpgradeRoutine
import zennolia.userservice.model.db.user.{UsersExtraDataTable, UsersTable}
import slick.driver.MySQLDriver.api._

object UpdateUserDetailsTest {
  /**
    * The service starts on a schema left at version 2, as the service before this step made it.
    */
  @BeforeClass def start(): Unit = {
    // Reading config here writes the port and schema properties that the service later uses, so
    // oldSettings point at the schema the running service will use.
    val oldSettings = new SettingsImpl(config)
    new DBUpgradeBaseRoutine {
      override val m_sqlUpdatesDBActions = DBUpgradeRoutine(oldSettings).m_sqlUpdatesDBActions.take(2)
    }.run(oldSettings.DB_CONNECTION_DETAILS, 2)
    // Forcing started is what launches the service, so its own upgrade runs against the version-2
    // schema left above.
    assertTrue("the user service answers", started)
  }

  @AfterClass def stop(): Unit = dropSchema()
}

class UpdateUserDetailsTest {

  val operatorID = "operator-7"

  /**
   * Every field is set, and only the ID, first name, city and the email built from the first name
   * vary, so equality after a round trip covers the whole record.
   */
  def user(id: Int, firstName: String, city: String) =
    User(Some(id), Some(UserType.values.head), Some(firstName), Some("Cohen"), Some(s"$firstName@example.com"), Some(city),
      Some("+972501234567"), None, None, None, None, None, Some("nurse"), Some(new DateTime(631152000000L)),
      Some(GenderType.FEMALE), None, None)

  /**
   * The default token is generated for operatorID with the service's CNC key. The result pairs the
   * HTTP status with the parsed body.
   */
  def update(user: User, extraData: UserExtraData,
             apiToken: String = new APITokenPolicyAdvanced(settings.API_TOKEN_POLICY_CNC_KEY).generate(operatorID)): (Int, JsValue) = {
    val body = UpdateUserDetailsRequest(apiToken, operatorID, 11L, user, extraData).toJson.compactPrint
    val (status, answer) = request("POST", "/CPE/UpdateUserDetailsRequest", Some(body))
    (status, answer.parseJson)
  }

  /**
   * The user is built with ID 0, and the Int the insert action yields is used as the user's ID.
   */
  def insertUser(): Int = await(db.run(new UsersTable(db).insertUserDBAction(user(0, "Noa", "Haifa"))))

  @Test def updateChangesTheUserAndTheExtraData(): Unit = {
    // The version is 3 here, though only two steps were applied before start, so the service ran
    // its own upgrade.
    assertEquals(3, await(new SQLVersionTable(db).getVersion()).version)
    val userID = insertUser()
    val extraData = UserExtraData(userID, Some("nuts"), Some("IL"), Some(Seq(UserDisabilities.HEARING_IMPAIRMENT)))

    assertEquals((200, """{"status":true}""".parseJson), update(user(userID, "Maya", "Tel Aviv"), extraData))
    assertEquals(user(userID, "Maya", "Tel Aviv"), await(new UsersTable(db).getUserByID(userID)))
    assertEquals(extraData, await(new UsersExtraDataTable(db).getUserExtraData(userID)))

    // Disabilities go to an empty Seq, so the second round trip checks that the stored list is
    // replaced rather than kept.
    val newExtraData = extraData.copy(allergies = Some("milk"), disabilities = Some(Seq()))
    assertEquals((200, """{"status":true}""".parseJson), update(user(userID, "Tamar", "Eilat"), newExtraData))
    assertEquals(user(userID, "Tamar", "Eilat"), await(new UsersTable(db).getUserByID(userID)))
    assertEquals(newExtraData, await(new UsersExtraDataTable(db).getUserExtraData(userID)))
  }

  @Test def updateFailsForABadAPITokenOrAnUnknownUser(): Unit = {
    val userID = insertUser()
    val extraData = UserExtraData(userID, None, None, None)

    // The literal token "default" is refused with HTTP 200 and API_ERROR, and the stored user
    // keeps the name it was inserted with.
    assertEquals((200, """{"status":false,"cause":"API_ERROR"}""".parseJson),
      update(user(userID, "Maya", "Tel Aviv"), extraData, apiToken = "default"))
    assertEquals(user(userID, "Noa", "Haifa"), await(new UsersTable(db).getUserByID(userID)))

    // An ID 1000 past the new user is expected to match no row, which the service answers with
    // HTTP 400 and CLIENT_ERROR.
    assertEquals((400, """{"status":false,"cause":"CLIENT_ERROR"}""".parseJson),
      update(user(userID + 1000, "Maya", "Tel Aviv"), extraData))
  }
}
