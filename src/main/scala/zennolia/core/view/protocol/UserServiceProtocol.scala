package zennolia.core.view.protocol

import zennolia.core.api.iam.Token
import zennolia.core.model.cpe.CPEUser
import zennolia.core.model.user.{User, UserExtraData}
import zennolia.core.view.protocol.CommonProtocol._
import spray.json.RootJsonFormat

case class UpdateUserDetailsRequest(apiToken: String, operatorID: String, reportID: Long, user: User, userExtraData: UserExtraData)
case class UpdateUserDetailsResponse(status: Boolean)

/**
  * Request for cpe login api method
  */
case class CPELoginRequest(cpeClientID: String, apiToken: String, identifier: String, password: String)
/**
  * Response from cpe login api method
  * @param status True if user activity was successful
  * @param cpeUser CPEUser instance of the logged-in user
  * @param token Token returned by iam
  */
case class CPELoginResponse(status: Boolean, cpeUser: CPEUser, token: Token)

object UserServiceProtocol {

  implicit val CPELoginRequestFormat: RootJsonFormat[CPELoginRequest] = jsonFormat4(CPELoginRequest)

  /**
   * Field names become the JSON keys, so renaming a case class parameter changes the wire format;
   * the CPEUser and Token formats must be implicit here, presumably via CommonProtocol.
   */
  implicit val CPELoginResponseFormat: RootJsonFormat[CPELoginResponse] = jsonFormat3(CPELoginResponse)

  /**
   * The jsonFormat arity must equal the parameter count, so adding a field needs jsonFormat6.
   */
  implicit val UpdateUserDetailsRequestFormat: RootJsonFormat[UpdateUserDetailsRequest] = jsonFormat5(UpdateUserDetailsRequest)
  implicit val UpdateUserDetailsResponseFormat: RootJsonFormat[UpdateUserDetailsResponse] = jsonFormat1(UpdateUserDetailsResponse)

}
