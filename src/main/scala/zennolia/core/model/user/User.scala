/*
 * Holds a user's profile as an immutable record in which every field, id included, is optional,
 * and derives a copy with several fields cleared.
 */
package zennolia.core.model.user

import zennolia.core.model.address.Address
import UserType._
import org.joda.time.DateTime
import UserPrivacyStatus.UserPrivacyStatus

case class User(id: Option[Int] = None,
                userType: Option[UserType],
                firstName: Option[String],
                lastName: Option[String],
                email: Option[String],
                city: Option[String],
                phoneNumber: Option[String],
                credibility: Option[Float],
                score: Option[Int],
                numberOfReports: Option[Int],
                safety: Option[Int],
                pictureUrl: Option[String],
                profession: Option[String],
                birthday: Option[DateTime],
                gender: Option[GenderType.Value],
                addresses : Option[Seq[Address]],
                userPrivacyStatus: Option[UserPrivacyStatus]) {
  /**
   * Sets user type, email, city, credibility and addresses to None through copy, so the original
   * stays unchanged and the remaining fields, id included, carry over.
   */
  def getUserConnection() : User = this.copy(userType = None, email = None, city = None, credibility = None, addresses = None)
}
