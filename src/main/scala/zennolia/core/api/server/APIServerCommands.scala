package zennolia.core.api.server

import zennolia.core.api.Command
import zennolia.core.api.server.APIServerCommandType.APIServerCommandType
import zennolia.core.model.cpe.cnc.CNCConfiguration
import zennolia.core.model.cpe.operator.OperatorConfiguration
import zennolia.core.model.cpe.CPEUser
import zennolia.core.model.report.{FullReport, Report, ReportStatus}
import zennolia.core.model.security.{CNCAPIToken, OperatorAPIToken}
import zennolia.core.model.user.{User, UserExtraData}
import zennolia.core.view.protocol.CommonProtocol
import spray.json.DefaultJsonProtocol._
import spray.json._

/**
  * Command.
  *
  * Used for model communication between `Operator <-> API` and `CNC <-> API`
  */

case class APIServerCommandTypeHolder(commandType: APIServerCommandType)

/**
 * Sealed, so every command type is declared in this file and pattern matches over APIServerCommand
 * can be checked for exhaustiveness.
 */
sealed abstract class APIServerCommand extends Command {

  /**
   * The merged output carries this value alongside the command's own fields, so each subclass must
   * return its own distinct constant.
   */
  def getCommandID: APIServerCommandType

  /** get object as json together with the CNC API token and the command type
    */
  def getJsonAsStringWithCNCAPIToken(apiToken: CNCAPIToken): String = {
    import CommonProtocol._

    // The holder's JSON format supplies the command-type field name, so it stays the same across
    // all three builders.
    val apiServerCommandTypeHolder: APIServerCommandTypeHolder = APIServerCommandTypeHolder(getCommandID)
    val combinedJson: Map[String, JsValue] =
      // Later maps in this chain win on duplicate keys, so token fields replace same-named command
      // fields, and the command-type field replaces both. Both getJson and the token format must
      // yield a JSON object, or asJsObject throws a spray-json DeserializationException.
      getJson.asJsObject.fields ++
        apiToken.toJson.asJsObject.fields ++
        apiServerCommandTypeHolder.toJson.asJsObject.fields

    // The merged map has no guaranteed key order, so the output string's field order can vary.
    // Compare parsed JSON, not raw strings.
    combinedJson.toJson.compactPrint
  }

  /** get object as json together with the Operator API token and the command type
    */
  def getJsonAsStringWithOperatorAPIToken(apiToken: OperatorAPIToken): String = {
    import CommonProtocol._

    val apiServerCommandTypeHolder: APIServerCommandTypeHolder = APIServerCommandTypeHolder(getCommandID)
    val combinedJson: Map[String, JsValue] =
      // Same merge precedence as the CNC variant: command fields, then Operator token fields, then
      // the command type.
      getJson.asJsObject.fields ++
        apiToken.toJson.asJsObject.fields ++
        apiServerCommandTypeHolder.toJson.asJsObject.fields

    combinedJson.toJson.compactPrint
  }

  /** get object as json with commandId, without any API token
    */
  override def getJsonWithCommandID(): JsValue = {
    import CommonProtocol._

    val apiServerCommandTypeHolder: APIServerCommandTypeHolder = APIServerCommandTypeHolder(getCommandID)
    val combinedJson: Map[String, JsValue] =
      // No token fields are added here, so only the command's own fields and its type appear.
      getJson.asJsObject.fields ++
        apiServerCommandTypeHolder.toJson.asJsObject.fields
    combinedJson.toJson
  }
}

/**
 * Each command imports APIServerCommandsProtocol locally so that this.toJson can find the implicit
 * format for its own case class.
 */
case class RegisterCNCCommand(cncID: String, remoteAddress: Option[String]) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.REGISTER_CNC_COMMAND
}

case class EndReportCommand(report: Report, reportStatus: ReportStatus.ReportStatus, cpeUser: Option[CPEUser]) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.END_REPORT_COMMAND
}

case class KeepAliveCommand(cncID: String) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.KEEP_ALIVE_COMMAND
}

case class PulledReportCommand(reportID: Long, operatorID: String) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.PULLED_REPORT_COMMAND
}

case class GetCNCConfigurationCommand(cncID: String) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.GET_CNC_CONFIGURATION_COMMAND
}

case class SetCNCConfigurationCommand(cncConfiguration: CNCConfiguration) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.SET_CNC_CONFIGURATION_COMMAND
}

case class GetOperatorConfigurationCommand(operatorID: String) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.GET_OPERATOR_CONFIGURATION_COMMAND
}

case class SetOperatorConfigurationCommand(operatorConfiguration: OperatorConfiguration) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.SET_OPERATOR_CONFIGURATION_COMMAND
}

case class OperatorAPITokenVerifyCommand(operatorApiToken: String, operatorID: String) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.OPERATOR_API_TOKEN_VERIFY_COMMAND
}

case class UpdateCallPriorityCommand(reportID: Long) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.UPDATE_CALL_PRIORITY_COMMAND
}

/**
 * The offset is in milliseconds.
 */
case class GetFullReportsByOffsetTimeCommand(cncID: String, timeOffsetMillis: Long) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.GET_FULL_REPORTS_BY_OFFSET_TIME_COMMAND
}

case class DroppedReportToCRMCommand(fullReport: FullReport) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.DROPPED_REPORT_TO_CRM_COMMAND
}

case class UpdateUserDetailsCommand(reportID: Long, user: User, userExtraData: UserExtraData) extends APIServerCommand {
  import zennolia.core.api.server.APIServerCommandsProtocol._

  override def getJson: JsValue = this.toJson
  override def getCommandID: APIServerCommandType = APIServerCommandType.UPDATE_USER_DETAILS_COMMAND
}
