/*
 * An Akka actor that serves two kinds of CPE user work and reports each outcome to the controller
 * actor, never to the sender. A success reply is a Status.Success carrying the enriched work; a
 * failure reply is a Status.Failure carrying the work with a CPEUserManagementException attached
 * as its cause. Login resolves the identifier to a user ID in a DynamoDB table, asks the IAM
 * wrapper for a token, then loads the CPE user from the SQL database. Detail updates run the
 * user-row update and the extra-data upsert as one Slick transaction. Every step finishes in
 * future callbacks on the system dispatcher, so replies are sent from those callbacks rather than
 * from receive.
 */
package zennolia.userservice.model.user

import akka.actor.{Actor => AkkaActor, _}
import awscala.dynamodbv2.DynamoDB
import zennolia.core.api.iam.Token
import zennolia.core.api.server.ErrorCodes
import zennolia.core.api.server.ErrorCodes._
import zennolia.core.model.cpe.CPEUser
import zennolia.core.view.protocol._
import zennolia.core.actor.Actor
import zennolia.userservice.configuration.{GlobalSettings, Settings, SettingsImpl}
import zennolia.userservice.errors.CPEUserManagementException
import zennolia.userservice.model.db.cpe.CPEUsersTable
import zennolia.userservice.model.db.DBUtils
import zennolia.userservice.model.db.user.{IdentifierToUserID, IdentifierToUserIDTable, UsersExtraDataTable, UsersTable}
import zennolia.userservice.model.iam.IAMSDKWrapper
import zennolia.userservice.work.{CPEWork, CPELoginWork, UpdateUserDetailsWork}
import slick.driver.MySQLDriver.api._
import slick.driver.MySQLDriver.backend.DatabaseDef

import scala.concurrent.ExecutionContextExecutor
import scala.util.{Failure, Success}
object CPEUserManagement {
  def props(modelManager: ActorRef, controller: ActorRef, db: DatabaseDef, dynamoDB: DynamoDB): Props =
    Props(new CPEUserManagement(modelManager, controller, db, dynamoDB))
}

class CPEUserManagement(m_modelManager: ActorRef, m_controller: ActorRef, m_db: DatabaseDef, m_dynamoDB: DynamoDB) extends Actor {

  implicit val m_system: ActorSystem = context.system
  implicit val m_executionContext: ExecutionContextExecutor = m_system.dispatcher

  implicit val m_settings: SettingsImpl = Settings(m_system)

  val m_iamSdkWrapper: IAMSDKWrapper = new IAMSDKWrapper()

  val m_identifierToUserIDTable = new IdentifierToUserIDTable(m_dynamoDB, GlobalSettings.STACK.get.toString)
  val m_cpeUserTable = new CPEUsersTable(m_db)
  val m_usersTable = new UsersTable(m_db)
  val m_usersExtraDataTable = new UsersExtraDataTable(m_db)

  override def receive: Receive = {
    // The null guards mean a work message without its request matches no case and falls to the
    // actor's unhandled path, so the controller gets no reply.
    case work: CPELoginWork if work.cpeLoginRequest != null =>
      val request: CPELoginRequest = work.cpeLoginRequest
      cpeLoginWork(work, request.cpeClientID, request.apiToken, request.identifier, request.password)
    case work: UpdateUserDetailsWork if work.updateUserDetailsRequest != null =>
      updateUserDetailsWork(work)
  }

  /**
   * Updates the user's row and inserts or updates the user's extra data, in one transaction. A user
   * ID that matches no row answers CLIENT_ERROR.
   */
  def updateUserDetailsWork(work: UpdateUserDetailsWork): Unit = {
    val user = work.updateUserDetailsRequest.user
    // A missing ID becomes -1, which matches no row, so the request ends as CLIENT_ERROR rather
    // than throwing here.
    val userID = user.id.getOrElse(-1)
    val updateAction = m_usersTable.updateUserProfileFirstNameLastNameRequiredDBAction(userID, user.firstName.orNull,
      user.lastName.orNull, user.city, user.pictureUrl, user.profession, user.birthday, user.gender, user.userPrivacyStatus,
      user.email).flatMap {
      // Only exactly one updated row goes on to the upsert; zero rows, or any other count, yields
      // false.
      case DBUtils.ONE_ROW_QUERY_RESULT =>
        // The copy makes the extra data's userID that of the updated user, whatever the request
        // carried.
        val userExtraData = work.updateUserDetailsRequest.userExtraData.copy(userID = userID)
        m_usersExtraDataTable.insertOrUpdate(userExtraData).map(_ => true)
      case _ => DBIO.successful(false)
    }.transactionally
    // These callbacks run off the actor's message thread, so they touch only the controller
    // reference and immutable values.
    m_db.run(updateAction).onComplete {
      case Success(true) => m_controller ! akka.actor.Status.Success(work)
      case Success(false) => handleFailure(CLIENT_ERROR, s"no user with ID $userID to update", work)
      case Failure(exception) =>
        handleInnerApiServerError(s"CPEUserManagement DBFailure in updateUserDetailsWork, exception : $exception", work)
    }
  }

  def cpeLoginWork(cpeLoginWork: CPELoginWork, cpeClientID: String, apiToken: String, identifier: String, password: String): Unit = {
    m_identifierToUserIDTable.getUserIDByIdentifier(identifier).onComplete {
      case Success(Some(id: IdentifierToUserID)) =>
        val cpeUserID = id.userID

        import scala.concurrent.duration._
        // The configured lifetime is in seconds; for example, 3600 becomes 3,600,000 milliseconds
        // for the IAM call.
        val expireTimeMillisFromNow = (m_settings.EXPIRE_TIME_SECONDS_FROM_NOW second).toMillis

        m_iamSdkWrapper.createToken(identifier, password, expireTimeMillisFromNow).onComplete {
          case Success(token: Token) =>
            // The token is stored on a copy of the work so the final success reply carries both
            // the token and the CPE user.
            val cpeLoginWorkWithToken = cpeLoginWork.copy(token = Some(token))
            getCPEUserFromDBAndHandleWork(cpeLoginWorkWithToken, cpeUserID)
          case Failure(cause: Throwable) =>
            // the failure message is read as an error code name
            util.Try(ErrorCodes.withName(cause.getMessage)) match {
              // A name other than WRONG_CREDENTIALS, or a message that is no name at all (withName
              // throws inside Try), becomes INNER_API_SERVER_ERROR.
              case Success(WRONG_CREDENTIALS) =>
                val errorInfo = s"wrong cardentials for identifier $identifier"
                handleFailure(WRONG_CREDENTIALS, errorInfo, cpeLoginWork)
              case _ =>
                val errorInfo = s"get unexpected message from iam sdk for user id : $cpeUserID cause : $cause"
                handleInnerApiServerError(errorInfo, cpeLoginWork)
            }
        }
      // An unknown identifier answers the same WRONG_CREDENTIALS code as a rejected password.
      case Success(None) =>
        val errorInfo = s"wrong cardentials for identifier $identifier"
        log.info(errorInfo)
        handleFailure(WRONG_CREDENTIALS, errorInfo, cpeLoginWork)
      case Failure(exception: Throwable) =>
        val errorInfo = s"CPEUserManagement DBFailure in getUserIDByIdentifier, exception : $exception for cpeLoginWork : $cpeLoginWork"
        handleInnerApiServerError(errorInfo, cpeLoginWork)
    }
  }

  def getCPEUserFromDBAndHandleWork(cpeLoginWork: CPELoginWork, cpeUserID: String): Unit = {
    m_cpeUserTable.getCPEUserByID(cpeUserID).onComplete {
      case Success(Some(user: CPEUser)) =>
        m_controller ! akka.actor.Status.Success(cpeLoginWork.copy(cpeUser = Some(user)))
      // The identifier was mapped to this ID, so a missing CPE row counts as an inner server
      // error, not bad credentials.
      case Success(None) =>
        val errorInfo = s"CPEUserManagement get cpeUserID but not found user with this cpeUserID : $cpeUserID, cpeLoginWork : cpeLoginWork"
        handleInnerApiServerError(errorInfo, cpeLoginWork)
      case Failure(exception: Throwable) =>
        val errorInfo = s"CPEUserManagement DBFailure exception in read user from DB: $exception for cpeLoginWork : $cpeLoginWork"
        handleInnerApiServerError(errorInfo, cpeLoginWork)
    }
  }

  /**
   * initCause attaches the coded exception to the work itself, so the controller gets back the
   * same work object with the reason inside.
   */
  def handleFailure(errorCode: ErrorCodes.ErrorCodes, errorInfo: String, cpeWork: CPEWork): Unit =
    m_controller ! akka.actor.Status.Failure(cpeWork.initCause(new CPEUserManagementException(errorCode, errorInfo)))

  def handleInnerApiServerError(errorInfo: String, cpeWork: CPEWork) =
    handleFailure(INNER_API_SERVER_ERROR, errorInfo, cpeWork)

  def handleErrorAndLog(errorCode: ErrorCodes.ErrorCodes, errorInfo: String, cpeWork: CPEWork) = {
    log.error(errorInfo)
    handleFailure(errorCode, errorInfo, cpeWork)
  }

}
