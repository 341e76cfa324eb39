/*
 * Defines the CNC command and result messages as immutable case classes under one sealed trait,
 * each of which can render itself as JSON. Each case class serializes itself through an implicit
 * format resolved from the imported protocols, and each reports one fixed CNCCommandType. The
 * trait's getJsonWithCommandID combines the two by adding the command type's fields to the
 * command's own JSON object, so the receiver can tell which message it holds.
 */
package zennolia.core.api.cnc

import zennolia.core.api._
import zennolia.core.api.cnc.CNCCommandType.CNCCommandType
import zennolia.core.model.cpe.cnc.{CNC, CNCConfiguration}
import zennolia.core.model.report.{FullReport, Report}
import zennolia.core.model.report.ReportStatus.ReportStatus
import zennolia.core.view.protocol.CommonProtocol._
import zennolia.core.api.cnc.CNCCommandsProtocol._
import spray.json._

/**
 * Wraps a command type in a one-field value so that its JSON format produces an object whose
 * fields can be merged into a command's JSON.
 */
case class CNCCommandTypeHolder(commandType: CNCCommandType)

/**
 * Sealed, so every implementation lives in this file and the compiler can check matches over
 * CNCCommand for exhaustiveness.
 */
sealed trait CNCCommand extends Command {
  def getCommandID: CNCCommandType

  // The command's own JSON fields merged with its command type field
  def getJsonWithCommandID(): JsValue = {
    val commandType = CNCCommandTypeHolder(getCommandID)
    // getJson must produce a JSON object, because asJsObject throws on any other value. On a key
    // clash the holder's fields win, because Map ++ keeps the right-hand value: a command whose
    // own JSON already had a commandType key would have that value replaced.
    val combinedJson = getJson.asJsObject.fields ++
      commandType.toJson.asJsObject.fields

    // combinedJson is a Map[String, JsValue]; CommonProtocol's default formats turn it back into a
    // JsObject.
    combinedJson.toJson
  }
}

case class StartReportCommand(fullReport: FullReport) extends Command with CNCCommand {
  /**
   * The format comes implicitly from the imported protocols, and every command below follows the
   * same pattern, so a new command compiles only once a matching format exists there.
   */
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.START_REPORT_COMMAND
}

case class RegisterOperatorCommand(operatorID: String, apiToken: String) extends Command with CNCCommand  {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.REGISTER_OPERATOR_COMMAND
}

case class RegisterCNCCommandResult(cnc: CNC) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.REGISTER_CNC_COMMAND_RESULT
}

case class UpdateReportCommand(report: Report) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.UPDATE_REPORT_COMMAND
}

case class StopReportCommand(report: Report) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.STOP_REPORT_COMMAND
}

case class StreamKeepAliveCommand(reportID: Long) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.STREAM_KEEP_ALIVE_COMMAND
}

case class EndReportCommand(fullReport: FullReport, reportStatus: ReportStatus) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.END_REPORT_COMMAND
}

case class PulledReportCommand(operatorID: String, report: Report) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.PULLED_REPORT_COMMAND
}

case class GetCNCConfigurationCommandResult(cncConfiguration: CNCConfiguration) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.GET_CNC_CONFIGURATION_COMMAND_RESULT
}

/**
 * Holds a Throwable, so the JSON it produces depends entirely on how the imported protocol writes
 * an exception.
 */
case class CNCCommandFailure(cause: Throwable) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.CNC_COMMAND_FAILURE
}

case class OperatorAPITokenVerifyCommandResult(status: Boolean) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.OPERATOR_API_TOKEN_VERIFY_COMMAND_RESULT
}

/**
 * Pairs the outcome flag with the ID of the report it refers to.
 */
case class UpdateCallPriorityCommandResult(status: Boolean, reportID: Long) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.UPDATE_CALL_PRIORITY_COMMAND_RESULT
}

/**
 * The Option keeps an absent list (None) apart from an empty one (Some of an empty Seq).
 */
case class GetFullReportsCommandResult(fullReports: Option[Seq[FullReport]]) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.GET_FULL_REPORS_BY_DATE_COMMAND_RESULT
}

case class StartCallCommand(operatorID: String, callID: String, callerID: String) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.START_CALL_COMMAND
}

case class CallHangupCommand(operatorID: String, callID: String, callerID: String) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.CALL_HANGUP_COMMAND
}

/**
 * Takes an extension ID, whereas the start and hangup commands take an operator ID.
 */
case class CallAnswerCommand(extensionID: String, callID: String, callerID: String) extends Command with CNCCommand {
  override def getJson: JsValue = this.toJson

  def getCommandID: CNCCommandType = CNCCommandType.CALL_ANSWER_COMMAND
}
