/*
 * Maps user extra data to a MySQL table through Slick and offers insert, upsert, partial update,
 * lookup and delete by user ID. The table scheme keeps disabilities in a text column as JSON and
 * converts it to and from a sequence of enum values in its row mappers. Methods whose names end in
 * Action return unrun DBIO values that can be composed; the others run actions on the database
 * given at construction and return futures.
 */
package zennolia.userservice.model.db.user

import zennolia.core.model.user.UserDisabilities.UserDisabilities
import zennolia.core.model.user.{UserDisabilities, UserExtraData}
import spray.json.{DefaultJsonProtocol, _}
import slick.driver.MySQLDriver.api._
import slick.lifted.ProvenShape

import scala.concurrent.{ExecutionContext, Future}

object UserDisabilitiesMapper {
  import DefaultJsonProtocol._
  import zennolia.core.view.protocol.CommonProtocol._

  /**
   * Stores a single UserDisabilities value as its integer id and rebuilds it through
   * UserDisabilities.apply.
   */
  implicit val userDisabilitiesColumnMapper = MappedColumnType.base[UserDisabilities, Int](
    _.id,
    UserDisabilities.apply
  )

}

class UsersExtraDataTableScheme(tag: Tag) extends Table[UserExtraData](tag, "usersextradatatable") {
  import UserDisabilitiesMapper._
  import zennolia.core.view.protocol.CommonProtocol._

  /**
   * A NULL disabilities column stays None; otherwise the text is parsed as a JSON array of
   * disabilities, so malformed text throws while reading.
   */
  val rowToUserExtraData: ((Int, Option[String], Option[String], Option[String])) => UserExtraData = {
    case (userID: Int, allergies: Option[String], countryShortName: Option[String], disabilities: Option[String]) =>
      val disabilitiesArray: Option[Seq[UserDisabilities]] = disabilities.map(_.parseJson.convertTo[Seq[UserDisabilities]])
      UserExtraData(userID, allergies, countryShortName, disabilitiesArray)
  }

  /**
   * Writes disabilities as pretty-printed JSON, the same form updateUserExtraDataDBAction writes;
   * a null record yields None.
   */
  val userExtraDataToRow: UserExtraData => Option[(Int, Option[String], Option[String], Option[String])] = {
    userData: UserExtraData =>
      if (userData != null)
        Some(userData.userID, userData.allergies, userData.countryShortName,
          userData.disabilities.map(_.toJson.prettyPrint))
      else
        None
  }

  def userID = column[Int]("USER_ID", O.PrimaryKey)

  /**
   * These columns are declared non-optional, but the projection in * lifts them with .? so NULL
   * values read as None.
   */
  def allergies: Rep[String] = column[String]("ALLERGIES")
  def countryShortName: Rep[String] = column[String]("COUNTRY_SHORT_NAME")
  def disabilities: Rep[String] = column[String]("DISABILITIES")

  override def * : ProvenShape[UserExtraData] =
    (userID, allergies.?, countryShortName.?, disabilities.?) <> (rowToUserExtraData, userExtraDataToRow)
}

class UsersExtraDataTable(m_db: Database) extends TableQuery(new UsersExtraDataTableScheme(_)) {

  def insertUserExtraDataDBAction(userExtraData: UserExtraData): DBIO[Int] = {
    this += userExtraData
  }

  def insertUserExtraData(userExtraData: UserExtraData): Future[Int] = {
    m_db.run(insertUserExtraDataDBAction(userExtraData))
  }

  /**
   * Returns the stored row if one exists, otherwise inserts and returns the given value. The
   * lookup key is the separate userID argument, while the inserted row carries
   * userExtraData.userID.
   */
  def insertIfNotExistsAndGetUserExtraDataAction(userExtraData: UserExtraData, userID: Int)
                                                (implicit executionContext: ExecutionContext): DBIO[UserExtraData] = {
    this.filter(_.userID ===userID).result.headOption.flatMap {
      case Some(selectedUserExtraData) =>
        DBIO.successful(selectedUserExtraData)
      case None =>
        insertUserExtraDataDBAction(userExtraData).andThen(
          DBIO.successful(userExtraData)
        )
    }
  }

  /**
   * Inserts, or replaces the row with the same USER_ID primary key.
   */
  def insertOrUpdateUserExtraData(userExtraData: UserExtraData): Future[Int] = {
    m_db.run(this.insertOrUpdate(userExtraData))
  }

  def updateUserExtraDataDBAction(userExtraData: UserExtraData): DBIO[Int] = {
    import zennolia.core.view.protocol.CommonProtocol._

    // Manually serialise disabilities list
    val userDisabilitiesAsString: Option[String] = userExtraData.disabilities.map(_.toJson.prettyPrint)

    // Only allergies and disabilities are written; countryShortName keeps its stored value, and a
    // userID with no row updates 0 rows.
    val query = this.filter(_.userID === userExtraData.userID).map(userData => (userData.allergies.?, userData.disabilities.?))
    query.update(userExtraData.allergies, userDisabilitiesAsString)
  }

  def updateUserExtraData(userExtraData: UserExtraData): Future[Int] = {
    m_db.run(updateUserExtraDataDBAction(userExtraData))
  }

  def getUserExtraDataDBAction(userID: Int): DBIO[UserExtraData] = {
    // head fails the action with NoSuchElementException when no row matches; the Option variant
    // below returns None instead.
    this.filter(_.userID === userID).result.head
  }

  def getUserExtraData(userID: Int): Future[UserExtraData] = {
    m_db.run(getUserExtraDataDBAction(userID))
  }

  def getUsersExtraDataDBAction(userIDsList: Seq[Int]): DBIO[Seq[UserExtraData]] = {
    // IDs without a row are simply absent from the result, and an empty list matches nothing.
    this.filter(_.userID inSetBind userIDsList).result
  }

  def getUsersExtraData(userIDsList: Seq[Int]): Future[Seq[UserExtraData]] = {
    m_db.run(getUsersExtraDataDBAction(userIDsList))
  }

  def getUserExtraDataOptionDBAction(userID: Int): DBIO[Option[UserExtraData]] = {
    this.filter(_.userID === userID).result.headOption
  }

  def getUserExtraDataOption(userID: Int): Future[Option[UserExtraData]] = {
    m_db.run(getUserExtraDataOptionDBAction(userID))
  }

  def removeByUserID(userID: Int): Future[Int] = {
    // Yields the deleted row count, at most 1 because USER_ID is the primary key.
    m_db.run(this.filter(_.userID === userID).delete)
  }
}
