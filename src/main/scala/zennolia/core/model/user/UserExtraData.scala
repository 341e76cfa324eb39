/*
 * Carries a user's optional extra profile data keyed by user ID, and can build a copy with the
 * country removed.
 */
package zennolia.core.model.user

import zennolia.core.model.user.UserDisabilities.UserDisabilities

/**
 * A disabilities value of None differs from Some with an empty Seq.
 */
case class UserExtraData(userID: Int,
                         allergies: Option[String],
                         countryShortName: Option[String],
                         disabilities: Option[Seq[UserDisabilities]]) {
  // Same data without the country
  def getConnectionUserExtraData() = UserExtraData(
    userID = userID,
    allergies = allergies,
    countryShortName = None,
    disabilities = disabilities
  )
}
