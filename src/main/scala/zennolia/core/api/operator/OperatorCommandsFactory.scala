/*
 * Turns a raw JSON string into a typed OperatorCommand. The string is parsed once. Its command
 * type is read through OperatorCommandTypeHolder, and that value picks which spray-json format
 * decodes the same parsed value into the concrete command.
 */
package zennolia.core.api.operator

import spray.json._

object OperatorCommandsFactory {

  import zennolia.core.view.protocol.CommonProtocol._
  import OperatorCommandsProtocol._

  def getOperatorCommandFromData(data: String): OperatorCommand = {

    val dataJsValue = data.parseJson
    // Only the type tag is decoded here, and the full value is decoded again below, so the payload
    // must satisfy both formats. Malformed JSON throws during parsing or conversion before any
    // case is reached.
    val commandType = dataJsValue.convertTo[OperatorCommandTypeHolder].commandType
    val command: OperatorCommand = commandType match {

      // This case and the failure case pass their formats explicitly instead of resolving them
      // implicitly.
      case OperatorCommandType.REGISTER_OPERATOR_COMMAND_RESULT => dataJsValue.convertTo[RegisterOperatorCommandResult](RegisterOperatorCommandResultFormat)
      case OperatorCommandType.UPDATE_REPORT_COMMAND => dataJsValue.convertTo[UpdateReportCommand]
      case OperatorCommandType.PULLED_REPORT_COMMAND => dataJsValue.convertTo[PulledReportCommand]
      case OperatorCommandType.STOP_REPORT_COMMAND => dataJsValue.convertTo[StopReportCommand]
      case OperatorCommandType.OPERATOR_COMMAND_FAILURE => dataJsValue.convertTo[OperatorCommandFailure](OperatorCommandFailureFormat)
      case OperatorCommandType.GET_OPERATOR_CONFIGURATION_COMMAND_RESULT => dataJsValue.convertTo[GetOperatorConfigurationCommandResult]
      case OperatorCommandType.SET_OPERATOR_CONFIGURATION_COMMAND_RESULT => dataJsValue.convertTo[SetOperatorConfigurationCommandResult]
      case OperatorCommandType.UPDATE_USER_DETAILS_COMMAND_RESULT => dataJsValue.convertTo[UpdateUserDetailsWorkCommandResult]
      // None of the eight current values reaches this case, but Scala cannot check an Enumeration
      // match for exhaustiveness. Any value added later without a case lands here, with the whole
      // payload in the message.
      case _ => throw new RuntimeException(s"OperatorCommandsFactory: no such operator command: $data")
    }

    return command
  }
}
