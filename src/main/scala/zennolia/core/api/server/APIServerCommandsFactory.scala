/*
 * Turns a raw JSON string into the matching APIServerCommand object. The text is parsed once, and
 * its command type is read through APIServerCommandTypeHolder. The same parsed value is then read
 * again as the concrete command class for that type, using formats from APIServerCommandsProtocol
 * and CommonProtocol. Each enumeration value has its own case here, so a new command type needs
 * both a case and a format.
 */
package zennolia.core.api.server

import zennolia.core.api.server.APIServerCommandsProtocol._
import zennolia.core.view.protocol.CommonProtocol._
import spray.json._

object APIServerCommandsFactory {

  import APIServerCommandType._

  def getAPIServerCommandFromData(data: String): APIServerCommand = {
    // Malformed text makes parseJson throw here, before any command type is read.
    val dataJsValue = data.parseJson

    // The command type field decides which concrete command the JSON is read as
    dataJsValue.convertTo[APIServerCommandTypeHolder].commandType match {
      case `REGISTER_CNC_COMMAND` =>
        dataJsValue.convertTo[RegisterCNCCommand]

      case `END_REPORT_COMMAND` =>
        dataJsValue.convertTo[EndReportCommand]

      case `KEEP_ALIVE_COMMAND` =>
        dataJsValue.convertTo[KeepAliveCommand]

      case `PULLED_REPORT_COMMAND` =>
        dataJsValue.convertTo[PulledReportCommand]

      case `GET_CNC_CONFIGURATION_COMMAND` =>
        dataJsValue.convertTo[GetCNCConfigurationCommand]

      case `SET_CNC_CONFIGURATION_COMMAND` =>
        dataJsValue.convertTo[SetCNCConfigurationCommand]

      case `GET_OPERATOR_CONFIGURATION_COMMAND` =>
        dataJsValue.convertTo[GetOperatorConfigurationCommand]

      case `OPERATOR_API_TOKEN_VERIFY_COMMAND` =>
        dataJsValue.convertTo[OperatorAPITokenVerifyCommand]

      case `UPDATE_CALL_PRIORITY_COMMAND` =>
        dataJsValue.convertTo[UpdateCallPriorityCommand]

      case `GET_FULL_REPORTS_BY_OFFSET_TIME_COMMAND` =>
        dataJsValue.convertTo[GetFullReportsByOffsetTimeCommand]

      case `DROPPED_REPORT_TO_CRM_COMMAND` =>
        dataJsValue.convertTo[DroppedReportToCRMCommand]

      case `UPDATE_USER_DETAILS_COMMAND` =>
        dataJsValue.convertTo[UpdateUserDetailsCommand]

      case `SET_OPERATOR_CONFIGURATION_COMMAND` =>
        dataJsValue.convertTo[SetOperatorConfigurationCommand]

      case _ =>
        // The whole raw input goes into the message, so the caller sees exactly which text was
        // rejected.
        throw new RuntimeException("APIServerCommandsFactory: no such api command: " + data)
    }
  }
}
