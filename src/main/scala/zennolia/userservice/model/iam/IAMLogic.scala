/*
 * Checks a login and password against the database and issues signed session and refresh tokens,
 * or issues a new session token from an existing refresh token. Building an instance opens a JDBC
 * data source, wraps it in a Slick database with its own async executor, and builds the table
 * accessor. Token encoding and decoding come from the imported TokenUtils members. Both public
 * methods run a Scala Future on the global execution context, map the lookup result to tokens or
 * throw, and hand back a Java CompletableFuture, so an unknown account shows up as a failed
 * future.
 */
package zennolia.userservice.model.iam

import java.util.Properties
import java.util.concurrent.CompletableFuture

import com.zaxxer.hikari.util.DriverDataSource
import org.joda.time.DateTime
import zennolia.core.api.server.ErrorCodes
import zennolia.core.api.iam._
import zennolia.userservice.configuration.{ConstSettings, SettingsImpl}
import zennolia.userservice.model.db.iamsdk.LoginPasswordHashTable
import zennolia.userservice.model.security.PasswordPolicy

import scala.concurrent.duration.DurationInt

class IAMLogic(implicit m_settings: SettingsImpl) {

  import scala.concurrent.ExecutionContext.Implicits.global

  private val PRIVATE_KEY = m_settings.IAM_SDK_JWT_SECRET
  private val JWT_ALGORITHM = ConstSettings.JWT_ALGORITHM
  private val m_tokenUtils = TokenUtils(PRIVATE_KEY, JWT_ALGORITHM)
  /**
   * 1.hour.toMillis is 3,600,000 ms, the session lifetime granted by refreshToken.
   */
  private val m_defaultExpiryTimeInMillis = 1.hour.toMillis

  import m_tokenUtils._
  private val m_passwordPolicy = new PasswordPolicy
  import m_passwordPolicy._

  private val m_driverDataSourceHikariCP: DriverDataSource = new DriverDataSource(
    m_settings.DB_URL,
    m_settings.DB_DRIVER,
    new Properties(),
    m_settings.DB_USER,
    m_settings.DB_PASSWORD
  )

  private val m_db = {
    import slick.driver.MySQLDriver.api._
    // Slick runs queries on a pool named "slick-async-executor" with DB_NUMBER_OF_CONNECTIONS
    // threads and a queue of 1000 pending actions. With keepAliveConnection false, no connection
    // is held open while idle.
    Database.forDataSource(m_driverDataSourceHikariCP, AsyncExecutor("slick-async-executor", m_settings.DB_NUMBER_OF_CONNECTIONS, 1000), keepAliveConnection = false)
  }

  private val m_loginPasswordHashTable = new LoginPasswordHashTable(m_db)

  /**
   * expiryTime is an absolute epoch time in milliseconds, and both tokens share it. The password
   * is hashed before the lookup, so the table is queried by entity ID and hash. A missing row
   * fails the future with the WRONG_CREDENTIALS code as its message.
   */
  def createToken(entityID: String, password: String, expiryTime: Long): CompletableFuture[IAMEntityToken] = {
    val hashPassword = hash(password)
    val loginPasswordHashOptionFuture = m_loginPasswordHashTable.getLoginPasswordHash(entityID, hashPassword)
    val iamEntityTokensFuture = loginPasswordHashOptionFuture.map {
      case Some(passwordHash) =>
        val sessionToken = SessionToken(entityID, "", Set.empty, expiryTime)
        val refreshToken = RefreshToken(entityID, Set.empty, expiryTime)
        getToken(sessionToken, refreshToken, expiryTime)
      case None =>
        throw new Exception(ErrorCodes.WRONG_CREDENTIALS.toString)
    }
    import scala.compat.java8.FutureConverters._
    iamEntityTokensFuture.toJava.toCompletableFuture
  }

  def refreshToken(refreshTokenString: String): CompletableFuture[IAMSessionToken] = {
    // Decoding runs before any future is created, so a malformed or badly signed token throws from
    // this call itself rather than failing the returned future.
    val refreshToken = decodeRefreshToken(refreshTokenString)
    // If now is 1,000,000 ms, the new session token expires at 4,600,000 ms.
    val expiryTime = DateTime.now().plus(m_defaultExpiryTimeInMillis).getMillis
    val entityID = refreshToken.entityID

    val isExists = m_loginPasswordHashTable.isEntityIDExists(entityID)
    val iamEntityTokensFuture = isExists.map {
      case true =>
        val sessionToken = SessionToken(entityID, "", Set.empty, expiryTime)
        getSessionToken(sessionToken, expiryTime)
      case false =>
        throw new Exception("AccountID is not in DB")
    }
    import scala.compat.java8.FutureConverters._
    iamEntityTokensFuture.toJava.toCompletableFuture
  }
}
