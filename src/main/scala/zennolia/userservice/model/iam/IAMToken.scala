/*
 * Defines session and refresh token payloads that carry policy sets and expiry times, and
 * spray-json formats that turn each into a JSON object keyed by its field names.
 */
package zennolia.userservice.model.iam

import spray.json.{DefaultJsonProtocol, RootJsonFormat}

case class SessionToken(
  entityID: String,
  groupID: String,
  policies: Set[Policy],
  expiryTime: Long
)

case class RefreshToken(
  entityID: String,
  policies: Set[Policy],
  expiryTime: Long
)

case class Policy(
  version: Int,
  actions: Set[String],
  resources: Set[String]
)

object IAMTokenJsonProtocol extends DefaultJsonProtocol {
  /**
   * Must stay above the token formats, which pick up this format for their policy sets when they
   * are built; declared later, it would still be null at that point.
   */
  implicit val PolicyFormat: RootJsonFormat[Policy] = jsonFormat3(Policy)
  implicit val SessionTokenFormat: RootJsonFormat[SessionToken] = jsonFormat4(SessionToken)
  implicit val RefreshTokenFormat: RootJsonFormat[RefreshToken] = jsonFormat3(RefreshToken)
}
