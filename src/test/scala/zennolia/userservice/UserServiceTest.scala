/*
 * End-to-end tests of the user service that UserServiceTestSupport starts once: the upgrade at
 * start-up, the logged settings, a port clash, CPE login and the sanity health check. The login
 * tests seed a user in three stores (the CPE users table, the password-hash table and the DynamoDB
 * identifier map) and then post JSON to /CPE/CPELoginRequest. Each login test draws a random
 * identifier, so the tests share the schema without clashing. Before any test, the class asserts
 * that the service answers, and afterwards it drops the schema.
 */
package zennolia.userservice

import java.util.UUID

import akka.actor.ActorSystem
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import pdi.jwt.{Jwt, JwtAlgorithm}
import slick.driver.MySQLDriver.api._
import spray.json._
import zennolia.core.configuration.CoreConfig
import zennolia.core.model.cpe.{CPEUser, CPEUserRole}
import zennolia.core.security.APITokenPolicyAdvanced
import zennolia.framework.model.db.{DynamoDBFactory, DynamoDBServicesVersionsTable, ServicesDBVersionType}
import zennolia.framework.model.db.sql.SQLVersionTable
import zennolia.userservice.UserServiceTestSupport._
import zennolia.userservice.configuration.GlobalSettings
import zennolia.userservice.model.db.cpe.CPEUsersTable
import zennolia.userservice.model.db.iamsdk.{LoginPasswordHash, LoginPasswordHashTable}
import zennolia.userservice.model.db.user.{IdentifierToUserID, IdentifierToUserIDTable}
import zennolia.userservice.model.security.PasswordPolicy
import zennolia.userservice.view.listener.UserServiceHTTPListener

import scala.concurrent.Await
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.util.Try

object UserServiceTest {
  @BeforeClass def start(): Unit = assertTrue("the user service answers", started)

  @AfterClass def stop(): Unit = dropSchema()
}

class UserServiceTest {

  /**
   * The same "local" suffix appears in the DynamoDB table names checked below, such as
   * IdentifierToUserIDTable_local.
   */
  val dynamoDB = DynamoDBFactory.at("local")
  /**
   * This is both the subject of validAPIToken and the body's cpeClientID, so the two agree.
   */
  val cpeClientID = "cpe-client-1"

  def loginBody(apiToken: String, identifier: String, password: String): String =
    JsObject("cpeClientID" -> JsString(cpeClientID), "apiToken" -> JsString(apiToken),
      "identifier" -> JsString(identifier), "password" -> JsString(password)).compactPrint

  /**
   * A def, so each call generates a new token for cpeClientID with the service's key.
   */
  def validAPIToken: String = new APITokenPolicyAdvanced(settings.API_TOKEN_POLICY_CNC_KEY).generate(cpeClientID)

  /**
   * Writes the user row, the PasswordPolicy hash of the password, and the mapping from identifier
   * to user ID; the user is returned so its ID can be compared with the login answer.
   */
  def seedCPEUser(identifier: String, password: String): CPEUser = {
    val user = CPEUser(UUID.randomUUID().toString, "Dana", "Levi", CPEUserRole.CADET, None)
    await(new CPEUsersTable(db).insert(user))
    await(new LoginPasswordHashTable(db).insert(LoginPasswordHash(identifier, new PasswordPolicy().hash(password))))
    await(new IdentifierToUserIDTable(dynamoDB, "local").put(IdentifierToUserID(identifier, user.id)))
    user
  }

  @Test def startUpgradesTheDatabasesAndBinds(): Unit = {
    // Being at GlobalSettings.SQL_VERSION means every SQL step ran at start-up.
    assertEquals(GlobalSettings.SQL_VERSION, await(new SQLVersionTable(db).getVersion()).version)
    assertTrue(dynamoDB.table("BroadcastIDToBuildingIDsTable_local").isDefined)
    assertTrue(dynamoDB.table("IdentifierToUserIDTable_local").isDefined)
    assertEquals(Some(1), new DynamoDBServicesVersionsTable(dynamoDB, "local").getVersionForService(ServicesDBVersionType.USER_SERVICE))
    assertEquals(200, request("GET", "/HealthCheck")._1)

    // Main logs the settings without their secrets
    val logged = settings.toString
    assertTrue(logged.contains(s"SERVICE_PORT = $port "))
    // The trailing space pins DB_PASSWORD to its whole value. The connection-details text must not
    // appear either, since it is built with the password.
    Seq(s"DB_PASSWORD = ${settings.DB_PASSWORD} ", settings.DB_CONNECTION_DETAILS.toString, settings.IAM_SDK_JWT_SECRET,
      settings.API_TOKEN_POLICY_CNC_KEY).foreach(secret => assertFalse(secret, logged.contains(secret)))
  }

  @Test def aTakenPortEndsTheService(): Unit = {
    // The configuration is the running service's, so this listener tries the port already bound,
    // and its system must end by itself.
    val system = ActorSystem("taken-port", CoreConfig.updateConfiguration(config))
    // deadLetters stands in for both actor references, so anything sent to them goes nowhere.
    system.actorOf(UserServiceHTTPListener.props(system.deadLetters, system.deadLetters))
    // Try turns the 20-second timeout into a failure instead of an exception.
    assertTrue("the actor system terminates", Try(Await.ready(system.whenTerminated, 20.seconds)).isSuccess)
  }

  @Test def loginAnswersTheUserAndSignedTokens(): Unit = {
    val identifier = s"user-${UUID.randomUUID()}@example.com"
    val user = seedCPEUser(identifier, "secret-password")

    val (status, body) = request("POST", "/CPE/CPELoginRequest", Some(loginBody(validAPIToken, identifier, "secret-password")))

    assertEquals(200, status)
    val fields = body.parseJson.asJsObject.fields
    assertEquals(JsTrue, fields("status"))
    assertEquals(JsString(user.id), fields("cpeUser").asJsObject.fields("id"))
    val token = fields("token").asJsObject.fields
    // Both tokens must verify as HS256 with the service's JWT secret and fail with any other key.
    Seq("sessionToken", "refreshToken").foreach { name =>
      val jwt = token(name).asInstanceOf[JsString].value
      assertTrue(Jwt.isValid(jwt, settings.IAM_SDK_JWT_SECRET, Seq(JwtAlgorithm.HS256)))
      assertFalse(Jwt.isValid(jwt, "another-secret", Seq(JwtAlgorithm.HS256)))
    }
  }

  @Test def loginWithWrongCredentialsFails(): Unit = {
    val identifier = s"user-${UUID.randomUUID()}@example.com"
    seedCPEUser(identifier, "secret-password")
    val wrongCredentials = """{"status":false,"cause":"WRONG_CREDENTIALS"}""".parseJson

    // A wrong password and an unknown identifier both get WRONG_CREDENTIALS with HTTP 200, so the
    // answers do not reveal which identifiers exist.
    val wrongPassword = request("POST", "/CPE/CPELoginRequest", Some(loginBody(validAPIToken, identifier, "other-password")))
    assertEquals((200, wrongCredentials), (wrongPassword._1, wrongPassword._2.parseJson))

    val unknownIdentifier = request("POST", "/CPE/CPELoginRequest", Some(loginBody(validAPIToken, "nobody@example.com", "secret-password")))
    assertEquals((200, wrongCredentials), (unknownIdentifier._1, unknownIdentifier._2.parseJson))
  }

  @Test def loginWithBadAPITokenFails(): Unit = {
    val identifier = s"user-${UUID.randomUUID()}@example.com"
    seedCPEUser(identifier, "secret-password")
    val apiError = """{"status":false,"cause":"API_ERROR"}""".parseJson
    // This token uses the right key but another client, so it is refused like the malformed ones.
    val otherClientsToken = new APITokenPolicyAdvanced(settings.API_TOKEN_POLICY_CNC_KEY).generate("another-client")

    Seq("default", "not-a-token", otherClientsToken).foreach { apiToken =>
      val (status, body) = request("POST", "/CPE/CPELoginRequest", Some(loginBody(apiToken, identifier, "secret-password")))
      // The token is the assertion message, so a failure names the case.
      assertEquals(apiToken, (200, apiError), (status, body.parseJson))
    }
  }

  @Test def sanityHealthCheckFailsWithoutTheSQLDatabase(): Unit = {
    assertEquals(200, request("GET", "/UserService/External-Services/SanityHealthCheck")._1)

    // Renaming the table rather than dropping it lets finally restore it for the other tests,
    // whatever the assertions do.
    sql(sqlu"RENAME TABLE sqlversiontable TO sqlversiontable_away")
    try {
      val (status, body) = request("GET", "/UserService/External-Services/SanityHealthCheck")
      assertEquals(500, status)
      assertEquals(JsString("INNER_API_SERVER_ERROR"), body.parseJson.asJsObject.fields("cause"))
    } finally sql(sqlu"RENAME TABLE sqlversiontable_away TO sqlversiontable")
  }
}
