/*
 * Turns a raw JSON string into the matching concrete CNCCommand. The text is parsed once, a
 * type-only holder reads the commandType field, and that value picks which format from the
 * imported protocols converts the whole JSON value. Malformed JSON, a missing field or an unlisted
 * type each ends in an exception, so callers never get a partial command.
 */
package zennolia.core.api.cnc

import spray.json._
import zennolia.core.api.cnc.CNCCommandsProtocol._;
import zennolia.core.view.protocol.CommonProtocol._;

object CNCCommandsFactory {
  def getCNCCommandFromData(data: String): CNCCommand = {
    val dataJsValue = data.parseJson
    // Only commandType is read here. The same parsed value is converted again below, so the type
    // and the full fields come from a single parse.
    val commandType = dataJsValue.convertTo[CNCCommandTypeHolder].commandType
    commandType match {
      case CNCCommandType.START_REPORT_COMMAND => dataJsValue.convertTo[StartReportCommand];
      case CNCCommandType.REGISTER_OPERATOR_COMMAND => dataJsValue.convertTo[RegisterOperatorCommand];
      case CNCCommandType.REGISTER_CNC_COMMAND_RESULT => dataJsValue.convertTo[RegisterCNCCommandResult];
      case CNCCommandType.UPDATE_REPORT_COMMAND => dataJsValue.convertTo[UpdateReportCommand];
      case CNCCommandType.STOP_REPORT_COMMAND => dataJsValue.convertTo[StopReportCommand];
      case CNCCommandType.STREAM_KEEP_ALIVE_COMMAND => dataJsValue.convertTo[StreamKeepAliveCommand];
      case CNCCommandType.END_REPORT_COMMAND => dataJsValue.convertTo[EndReportCommand];
      case CNCCommandType.PULLED_REPORT_COMMAND => dataJsValue.convertTo[PulledReportCommand];
      case CNCCommandType.GET_CNC_CONFIGURATION_COMMAND_RESULT => dataJsValue.convertTo[GetCNCConfigurationCommandResult];
      case CNCCommandType.CNC_COMMAND_FAILURE => dataJsValue.convertTo[CNCCommandFailure];
      case CNCCommandType.OPERATOR_API_TOKEN_VERIFY_COMMAND_RESULT => dataJsValue.convertTo[OperatorAPITokenVerifyCommandResult];
      case CNCCommandType.UPDATE_CALL_PRIORITY_COMMAND_RESULT => dataJsValue.convertTo[UpdateCallPriorityCommandResult];
      case CNCCommandType.GET_FULL_REPORS_BY_DATE_COMMAND_RESULT => dataJsValue.convertTo[GetFullReportsCommandResult];
      case CNCCommandType.START_CALL_COMMAND => dataJsValue.convertTo[StartCallCommand];
      case CNCCommandType.CALL_HANGUP_COMMAND => dataJsValue.convertTo[CallHangupCommand];
      case CNCCommandType.CALL_ANSWER_COMMAND => dataJsValue.convertTo[CallAnswerCommand];
      // A type value with no case above lands here, and the caller gets a RuntimeException whose
      // message names that type.
      case _ => {
        throw new RuntimeException(s"error in getCNCCommandFromData while converting messages $commandType")
      }
    }
  }
}
