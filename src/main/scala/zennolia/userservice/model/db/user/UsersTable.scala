/*
 * Maps a MySQL user table to the `User` model through Slick and offers queries and updates on it.
 * Three mapper objects store the `UserType`, `GenderType` and `UserPrivacyStatus` enumerations as
 * their `Int` ids. `SetParameterMapper` does the same for plain SQL parameters. `UsersTableScheme`
 * binds sixteen columns, each read as an `Option`, to `User`, and `UsersTable` builds its queries
 * on that scheme. Methods named with `DBAction` return `DBIO` values without running them, so
 * callers can compose them, while most others pass their action to `m_db.run` and return a
 * `Future`.
 */
package zennolia.userservice.model.db.user

import com.github.tototoshi.slick.MySQLJodaSupport._
import org.joda.time.DateTime
import zennolia.core.model.user.GenderType.GenderType
import zennolia.core.model.user.UserPrivacyStatus.UserPrivacyStatus
import zennolia.core.model.user.UserType.UserType
import zennolia.core.model.user.{GenderType, User, UserPrivacyStatus, UserType}
import slick.driver.MySQLDriver
import slick.driver.MySQLDriver.api._
import slick.jdbc.SetParameter
import slick.lifted.ProvenShape

import scala.concurrent.Future

object UserTypeMapper {

  /**
   * Writes the enumeration value's id; reading an id with no matching value makes `UserType(i)`
   * throw `NoSuchElementException` when the row is loaded.
   */
  implicit val userTypeColumnMapper: BaseColumnType[UserType] =
    MappedColumnType.base[UserType, Int](
      e => e.id,
      i => UserType(i)
    )

}

object GenderTypeMapper {

  /**
   * Same id mapping as the user type, so stored `GENDER` ints must match existing `GenderType`
   * ids.
   */
  implicit val genderTypeColumnMapper: BaseColumnType[GenderType] =
    MappedColumnType.base[GenderType, Int](
      e => e.id,
      i => GenderType(i)
    )

}

object UserPrivacyStatusMapper {

  /**
   * Same id mapping again; an unknown `USER_PRIVACY_STATUS` id fails the read of the whole row.
   */
  implicit val userPrivacyStatusColumnMapper: BaseColumnType[UserPrivacyStatus] =
    MappedColumnType.base[UserPrivacyStatus, Int](
      e => e.id,
      i => UserPrivacyStatus(i)
    )

}

object SetParameterMapper {

  /**
   * Used by plain SQL interpolation; `Some` sets the id as an int, while `None` sets no parameter.
   */
  implicit val UserTypeSetParameter: SetParameter[Option[UserType.UserType]] = SetParameter[Option[UserType.UserType]] {
    case (Some(userType), params) => params.setInt(userType.id)
    case (None, _) => ()
  }

  /**
   * Unlike the two `Option` setters, a null gender is written as SQL NULL through
   * `setIntOption(None)`.
   */
  implicit val GenderTypeSetParameter: SetParameter[GenderType.GenderType] = SetParameter[GenderType.GenderType] {
    case (genderType, params) if genderType != null => params.setInt(genderType.id)
    case (_, params) => params.setIntOption(None)
  }

  implicit val UserPrivacyStatusSetParameter: SetParameter[Option[UserPrivacyStatus.UserPrivacyStatus]] = SetParameter[Option[UserPrivacyStatus.UserPrivacyStatus]] {
    case (Some(userPrivacyStatus), params) => params.setInt(userPrivacyStatus.id)
    case (None, _) => ()
  }

}

class UsersTableScheme(tag: Tag) extends Table[User](tag, "userstable") {

  import GenderTypeMapper._
  import UserPrivacyStatusMapper._
  import UserTypeMapper._

  /**
   * The tuple order must match the projection in `*` exactly. `addresses` is always `None` here
   * because no column holds it.
   */
  val rowToUser = (row: (Option[Int], Option[UserType], Option[String], Option[String], Option[String], Option[String], Option[String], Option[Float], Option[Int], Option[Int], Option[Int], Option[String], Option[String], Option[DateTime], Option[GenderType], Option[UserPrivacyStatus])) => {
    val (idOption, userTypeOption, firstNameOption, lastNameOption, emailOption, cityOption, phoneNumberOption, credibilityOption, scoreOption, numberOfReportsOption, safetyOption, pictureUrlOption, professionOption, birthdayOption, genderOption, userPrivacyStatusOption) = row

    User(idOption, userTypeOption, firstNameOption, lastNameOption, emailOption, cityOption, phoneNumberOption, credibilityOption, scoreOption, numberOfReportsOption, safetyOption, pictureUrlOption, professionOption, birthdayOption, genderOption, None, userPrivacyStatusOption)
  }

  /**
   * A `User` whose `addresses` is set gives `None`, so the mapping has no row for it. Such users
   * cannot be written through this table's shape.
   */
  val userToRow = (user: User) => {
    if (user.addresses != None) None
    else Some((user.id, user.userType, user.firstName, user.lastName, user.email, user.city, user.phoneNumber, user.credibility, user.score, user.numberOfReports, user.safety, user.pictureUrl, user.profession, user.birthday, user.gender, user.userPrivacyStatus))
  }

  /**
   * Auto-increment means MySQL assigns the id on insert, which `insertUserDBAction` reads back.
   */
  def id: Rep[Int] = column[Int]("ID", O.PrimaryKey, O.AutoInc) // This is the primary key column

  def userType: Rep[UserType.UserType] = column[UserType]("USER_TYPE")

  def firstName: Rep[String] = column[String]("FIRST_NAME")

  def lastName: Rep[String] = column[String]("LAST_NAME")

  def email: Rep[String] = column[String]("EMAIL")

  def city: Rep[String] = column[String]("CITY")

  def phoneNumber: Rep[String] = column[String]("PHONE_NUMBER")

  def credibility: Rep[Float] = column[Float]("CREDIBILITY")

  def score: Rep[Int] = column[Int]("SCORE")

  def numberOfReports: Rep[Int] = column[Int]("NUMBER_OF_REPORTS")

  def safety: Rep[Int] = column[Int]("SAFETY")

  def pictureUrl: Rep[String] = column[String]("PICTURE_URL")

  def profession: Rep[String] = column[String]("PROFESSION")

  def birthday: Rep[DateTime] = column[DateTime]("BIRTHDAY")

  def gender: Rep[GenderType] = column[GenderType]("GENDER")

  def userPrivacyStatus: Rep[UserPrivacyStatus] = column[UserPrivacyStatus]("USER_PRIVACY_STATUS")

  /**
   * Every column is lifted with `.?`, so a NULL in any column becomes `None` in `User` instead of
   * failing the read.
   */
  def * : ProvenShape[User] = (id.?, userType.?, firstName.?, lastName.?, email.?, city.?, phoneNumber.?, credibility.?, score.?, numberOfReports.?, safety.?, pictureUrl.?, profession.?, birthday.?, gender.?, userPrivacyStatus.?) <> (rowToUser, userToRow)

}

class UsersTable(m_db: MySQLDriver.backend.DatabaseDef) extends TableQuery(new UsersTableScheme(_)) {

  import GenderTypeMapper._
  import UserPrivacyStatusMapper._
  import UserTypeMapper._
  /**
   * `findBy` yields a function from an id (or an email, below) to a query filtered on that column.
   */
  def findByID = this.findBy(_.id)
  def findByEmail = this.findBy(_.email)

  /**
   * `head` fails the action with `NoSuchElementException` when no row has this id;
   * `getUserOptionByID` uses `headOption` to return `None` instead.
   */
  def getUserByIDDBAction(userID: Int): DBIO[User] = findByID(userID).result.head

  def getUserOptionByID(userID: Int): Future[Option[User]] = {
    val getUserOptionByIDDBAction = findByID(userID).result.headOption
    m_db.run(getUserOptionByIDDBAction)
  }

  def getUserByID(userID: Int): Future[User] = {
    val getUserByIDAction = getUserByIDDBAction(userID)
    m_db.run(getUserByIDAction)
  }

  /**
   * Returns the query itself, unrun; callers must add `.result` or an update.
   */
  def getPhoneNumberByIDQuery(userID: Int) = {
    this.filter(_.id === userID).map(_.phoneNumber)
  }

  /**
   * `returning` makes the insert yield the generated ID rather than the row count. Any id already
   * in `user` is skipped for the auto-increment column.
   */
  def insertUserDBAction(user: User): DBIO[Int] = {
    (this returning this.map(_.id)) += user
  }

  /**
   * The future fails when no row has this email; if several match, the first returned is used.
   */
  def getUserByEmail(email: String): Future[User] = {
    val getUserByEmailAction = findByEmail(email).result.head
    m_db.run(getUserByEmailAction)
  }

  /**
   * Each id is bound as a parameter. Ids with no row are simply absent from the result, and order
   * is not guaranteed.
   */
  def getUsers(userIDsList: Seq[Int]): Future[Seq[User]] = {
    val getUsersAction = this.filter(_.id inSetBind userIDsList).result
    m_db.run(getUsersAction)
  }

  /**
   * Updates every row with this email and returns how many rows changed.
   */
  def updatePhoneNumber(email: String, phoneNumber: String): Future[Int] = {
    val updatePhoneNumberAction = this.filter(_.email === email).map(_.phoneNumber).update(phoneNumber)
    m_db.run(updatePhoneNumberAction)
  }

  def updateUserProfile(userID: Int, firstName: String, lastName: String, city: Option[String], pictureUrl: Option[String], profession: Option[String], birthday: Option[DateTime], gender: Option[GenderType], userPrivacyStatus: Option[UserPrivacyStatus], email: Option[String]): Future[Int] = {
    val updateUserProfileFirstNameLastNameRequiredAction = updateUserProfileFirstNameLastNameRequiredDBAction(
      userID,
      firstName,
      lastName,
      city,
      pictureUrl,
      profession,
      birthday,
      gender,
      userPrivacyStatus,
      email
    )
    m_db.run(updateUserProfileFirstNameLastNameRequiredAction)
  }

  /**
   * First and last name are written as plain values. The other columns are written through `.?`,
   * so a `None` argument stores NULL and clears the column rather than keeping its value. For
   * example, `city = None` sets `CITY` to NULL.
   */
  def updateUserProfileFirstNameLastNameRequiredDBAction(
                                      userID: Int,
                                      firstName: String,
                                      lastName: String,
                                      city: Option[String],
                                      pictureUrl: Option[String],
                                      profession: Option[String],
                                      birthday: Option[DateTime],
                                      gender: Option[GenderType],
                                      userPrivacyStatus: Option[UserPrivacyStatus],
                                      email: Option[String]): DBIO[Int] = {
    val query = this.filter(_.id === userID).map(
      userTable => (
        userTable.firstName,
        userTable.lastName,
        userTable.city.?,
        userTable.pictureUrl.?,
        userTable.profession.?,
        userTable.birthday.?,
        userTable.gender.?,
        userTable.userPrivacyStatus.?,
        userTable.email.?
      )
    )
    query.update(
      firstName,
      lastName,
      city,
      pictureUrl,
      profession,
      birthday,
      gender,
      userPrivacyStatus,
      email
    )
  }

  /**
   * Changes the row only if its stored type equals `userTypeCondition`; otherwise the action
   * returns 0. All four values are optional, and a `None` stores NULL.
   */
  def updateUserWithUserTypeConditionDBAction(userID: Int,
                                              firstName: Option[String],
                                              lastName: Option[String],
                                              birthday: Option[DateTime],
                                              gender: Option[GenderType],
                                              userTypeCondition: UserType): DBIO[Int] = {
    val query = this.filter(user => user.id === userID && user.userType === userTypeCondition).map(
      userTable => (
        userTable.firstName.?,
        userTable.lastName.?,
        userTable.birthday.?,
        userTable.gender.?
      )
    )
    query.update(
      firstName,
      lastName,
      birthday,
      gender
    )
  }

  /**
   * No result type is declared; it is a `Future[Int]` of the rows changed.
   */
  def updateUserTypeByID(userID: Int, userType: UserType) = {
    val updateUserTypeAction = this.filter(_.id === userID).map(_.userType).update(userType)
    m_db.run(updateUserTypeAction)
  }

  /**
   * Leaves out the caller's own row, so a list that includes the user's own number does not return
   * that user.
   */
  def getUsersByPhoneNumbersExceptUserDBAction(userID: Int, phoneNumbers: List[String]): DBIO[Seq[User]] = {
      this.filter(user => user.id =!= userID && user.phoneNumber.inSetBind(phoneNumbers)).result
  }

  /**
   * Ascending id order gives callers a stable order across calls.
   */
  def getUsersByPhoneNumbersExceptUserSortedByIDDBAction(userID: Int, phoneNumbers: List[String]): DBIO[Seq[User]] = {
      this.filter(user => user.id =!= userID && user.phoneNumber.inSetBind(phoneNumbers))
        .sortBy(user => user.id.asc)
        .result
  }

  def getUsersByPhoneNumbersExceptUserSortedByID(userID: Int, phoneNumbers: List[String]): Future[Seq[User]] = {
    m_db.run(getUsersByPhoneNumbersExceptUserSortedByIDDBAction(userID, phoneNumbers))
  }

  def getUsersByPhoneNumbersExceptUser(userID: Int, phoneNumbers: List[String]): Future[Seq[User]] = {
    val getUsersByPhoneNumbersExceptUserAction = getUsersByPhoneNumbersExceptUserDBAction(userID, phoneNumbers)
    m_db.run(getUsersByPhoneNumbersExceptUserAction)
  }

  /**
   * Yields 0 when no row has the id.
   */
  def removeUserByUserID(userID: Int): Future[Int] = {
    val removeUserByUserIDAction = this.filter(_.id === userID).delete
    m_db.run(removeUserByUserIDAction)
  }

  /**
   * Raw MySQL that uses session variables to carry the new values across the `SET` clauses, which
   * are evaluated left to right. Credibility is therefore the new score divided by the new report
   * count. For example, with `SCORE` 10, `NUMBER_OF_REPORTS` 1 and score 5, the result is `SCORE`
   * 15, `NUMBER_OF_REPORTS` 2 and `CREDIBILITY` 7.5.
   */
  def updateScoreOnStopWork(userID: Int, score: Int): Future[Int] = {
    val updateScoreOnStopWorkAction = sqlu"UPDATE userstable SET SCORE = (@score := SCORE + $score), NUMBER_OF_REPORTS = (@numberOfReports := NUMBER_OF_REPORTS + 1), CREDIBILITY =(@score / @numberOfReports) WHERE ID = $userID"
    m_db.run(updateScoreOnStopWorkAction)
  }

  /**
   * Clears the phone number to NULL, so the phone-number lookups below no longer find this user.
   */
  def invalidateUserDBAction(userID: Int): DBIO[Int] = {
    this.filter(_.id === userID).map(_.phoneNumber.?).update(None)
  }

  def invalidateUser(userID: Int): Future[Int] = {
    val invalidateUserAction: DBIO[Int] = invalidateUserDBAction(userID)
    m_db.run(invalidateUserAction)
  }

  /**
   * If several rows share the number, the first one returned wins; `None` means no match.
   */
  def getUserIDByPhoneNumberDBAction(phoneNumber: String): DBIO[Option[Int]] = {
    this.filter(_.phoneNumber === phoneNumber).map(_.id).result.headOption
  }

  def getUserOptionByPhoneNumber(phoneNumber: String): Future[Option[User]] = {
    val userByPhoneNumberAction = this.filter(_.phoneNumber === phoneNumber).result.headOption
    m_db.run(userByPhoneNumberAction)
  }

  /**
   * The future fails when no user has this number.
   */
  def getUserByPhoneNumber(phoneNumber: String): Future[User] = {
    val userByPhoneNumberAction = this.filter(_.phoneNumber === phoneNumber).result.head
    m_db.run(userByPhoneNumberAction)
  }

  /**
   * Runs an SQL `EXISTS` on the email and returns the `DBIO` unrun.
   */
  def isUserExists(email: String): DBIO[Boolean] = {
    this.filter(_.email === email).exists.result
  }

}
