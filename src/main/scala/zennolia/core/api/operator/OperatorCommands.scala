/*
 * Defines the commands an operator sends back, each a case class that turns itself into JSON
 * through the formats imported from OperatorCommandsProtocol and reports its type through
 * getCommandID. getJsonWithCommandID builds the outgoing message: it takes the command's own JSON
 * object, adds the fields of an OperatorCommandTypeHolder made from getCommandID, and writes the
 * merged map back as one object. The trait is sealed, so every command kind is declared in this
 * file.
 */
package zennolia.core.api.operator

import zennolia.core.api.Command
import zennolia.core.api.operator.OperatorCommandType.OperatorCommandType
import zennolia.core.model.cpe.operator.OperatorConfiguration
import zennolia.core.model.report.{FullReport, Report}
import zennolia.core.view.protocol.CommonProtocol
import spray.json._

/**
 * Wraps the command type so that CommonProtocol can write it as a JSON object whose fields can be
 * merged into a command's fields.
 */
case class OperatorCommandTypeHolder(commandType: OperatorCommandType)

sealed trait OperatorCommand extends Command{
  def getCommandID: OperatorCommandType

  // The command's own JSON fields merged with its command type field
  def getJsonWithCommandID(): JsValue = {
    import CommonProtocol._

    // asJsObject throws if getJson does not give a JSON object; on a duplicate key, Map ++ keeps
    // the right-hand value, so the type holder's field wins over a command field with the same
    // name.
    val combinedJson = this.getJson.asJsObject.fields ++ OperatorCommandTypeHolder(this.getCommandID).toJson.asJsObject.fields

    // CommonProtocol's default map format turns the merged Map[String, JsValue] back into a single
    // JsObject.
    combinedJson.toJson
  }
}

case class RegisterOperatorCommandResult()
  extends Command
  with OperatorCommand {

  import OperatorCommandsProtocol._

  /**
   * The format is passed explicitly here, while most other commands let the implicit format from
   * the imported protocol be found.
   */
  def getJson: JsValue = this.toJson(RegisterOperatorCommandResultFormat)

  override def getCommandID = OperatorCommandType.REGISTER_OPERATOR_COMMAND_RESULT
}

case class UpdateReportCommand(report: Report)
  extends Command
  with OperatorCommand {

  import OperatorCommandsProtocol._

  def getJson: JsValue = this.toJson

  override def getCommandID = OperatorCommandType.UPDATE_REPORT_COMMAND
}

case class PulledReportCommand(fullReport: FullReport)
  extends Command
  with OperatorCommand {

  import OperatorCommandsProtocol._

  def getJson: JsValue = this.toJson

  override def getCommandID = OperatorCommandType.PULLED_REPORT_COMMAND
}

case class StopReportCommand(report: Report)
  extends Command
  with OperatorCommand {

  import OperatorCommandsProtocol._

  def getJson: JsValue = this.toJson

  override def getCommandID = OperatorCommandType.STOP_REPORT_COMMAND
}

case class OperatorCommandFailure(cause: Throwable)
  extends Command
  with OperatorCommand {

  import OperatorCommandsProtocol._

  /**
   * The cause is written by the explicit OperatorCommandFailureFormat.
   */
  def getJson: JsValue = this.toJson(OperatorCommandFailureFormat)

  override def getCommandID = OperatorCommandType.OPERATOR_COMMAND_FAILURE
}

case class GetOperatorConfigurationCommandResult(operatorConfiguration: OperatorConfiguration)
  extends Command
  with OperatorCommand {

  import OperatorCommandsProtocol._

  def getJson: JsValue = this.toJson

  override def getCommandID = OperatorCommandType.GET_OPERATOR_CONFIGURATION_COMMAND_RESULT
}

case class SetOperatorConfigurationCommandResult()
  extends Command
  with OperatorCommand {

  import OperatorCommandsProtocol._

  def getJson: JsValue = this.toJson

  override def getCommandID = OperatorCommandType.SET_OPERATOR_CONFIGURATION_COMMAND_RESULT
}

case class UpdateUserDetailsWorkCommandResult()
  extends Command
  with OperatorCommand {

  import OperatorCommandsProtocol._

  def getJson: JsValue = this.toJson

  override def getCommandID = OperatorCommandType.UPDATE_USER_DETAILS_COMMAND_RESULT
}
