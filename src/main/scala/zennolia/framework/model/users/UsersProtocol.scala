/*
 * Defines the JSON messages for four user and building lookups, each a request carrying apiToken
 * and clientID plus its lookup keys, paired with a result holding a status flag and the answer.
 * UsersProtocol supplies the spray-json formats, which code must bring into scope (for example by
 * importing UsersProtocol._) before calling toJson or convertTo on these types.
 */
package zennolia.framework.model.users

import zennolia.core.api.core._
import spray.json.DefaultJsonProtocol

/*
  Get Building ID by Address ID Request
 */
case class GetBuildingIDByAddressIDRequest(apiToken: String, clientID: String, addressID: Long) extends
  RequestAPIVersion
case class GetBuildingIDByAddressIDRequestResult(status: Boolean,buildingID: Long)

/*
  Is User Own Address Request
 */
case class IsUserOwnAddressRequest(apiToken: String, clientID: String, userID: Int, addressID: Long) extends
  RequestAPIVersion
case class IsUserOwnAddressRequestResult(status: Boolean,isUserOwnAddress: Boolean)

/*
  Get All Buildings Request
 */
case class GetAllBuildingsRequest(apiToken: String, clientID: String, offset: Long, limit: Long) extends
  RequestAPIVersion
case class GetAllBuildingsRequestResult(status: Boolean, buildingIDs: Seq[Long])

/*
  Get IDs of all addresses belonging to a building, request
 */
case class GetAddressesIDsOfBuildingRequest(apiToken: String, clientID: String, buildingID: Long) extends
  RequestAPIVersion
case class GetAddressesIDsOfBuildingRequestResult(status: Boolean, addressesIDs: Seq[Long])

object UsersProtocol extends DefaultJsonProtocol {
  /**
   * Each jsonFormatN arity must equal the case class's field count, so adding a field to a message
   * means raising N here as well.
   */
  implicit val GetBuildingIDByAddressIDRequestFormat = jsonFormat3(GetBuildingIDByAddressIDRequest)
  implicit val GetBuildingIDByAddressIDRequestResultFormat = jsonFormat2(GetBuildingIDByAddressIDRequestResult)

  implicit val IsUserOwnAddressRequestFormat = jsonFormat4(IsUserOwnAddressRequest)
  implicit val IsUserOwnAddressRequestResultFormat = jsonFormat2(IsUserOwnAddressRequestResult)

  /**
   * JSON keys follow the field names, so a request reads like
   * {"apiToken":"…","clientID":"…","offset":0,"limit":50}.
   */
  implicit val GetAllBuildingsRequestFormat = jsonFormat4(GetAllBuildingsRequest)
  implicit val GetAllBuildingsRequestResultFormat = jsonFormat2(GetAllBuildingsRequestResult)

  implicit val GetAddressesIDsOfBuildingRequestFormat = jsonFormat3(GetAddressesIDsOfBuildingRequest)
  /**
   * Seq[Long] fields are written as JSON number arrays through DefaultJsonProtocol's collection
   * formats.
   */
  implicit val GetAddressesIDsOfBuildingRequestResultFormat = jsonFormat2(GetAddressesIDsOfBuildingRequestResult)
}
