/*
 * Defines spray-json formats for operator command requests and results. Successful registration
 * always writes {"status": true}, and a failure writes status false with a cause message.
 */
package zennolia.core.api.operator

import zennolia.core.view.protocol.CommonProtocol.{FullReportFormat, OperatorConfigurationFormat, ReportFormat}
import spray.json._

object OperatorCommandsProtocol extends DefaultJsonProtocol {

  implicit object RegisterOperatorCommandResultFormat extends RootJsonFormat[RegisterOperatorCommandResult] {
    override def write(command: RegisterOperatorCommandResult): JsValue = JsObject(Map("status" -> JsBoolean(true)))

    /**
     * Any input throws DeserializationException, so this format only works for writing.
     */
    override def read(json: JsValue): RegisterOperatorCommandResult = throw new DeserializationException("RegisterOperatorCommandResult serialization read not supported")
  }

  implicit object OperatorCommandFailureFormat extends RootJsonFormat[OperatorCommandFailure] {
    /**
     * A null getMessage falls back to the throwable's toString, so "cause" is never null.
     */
    override def write(command: OperatorCommandFailure): JsValue = JsObject(Map(
      "status" -> JsBoolean(false),
      "cause" -> JsString(Option(command.cause.getMessage).getOrElse(command.cause.toString))
    ))

    /**
     * Only the message comes back, wrapped in a plain Throwable. The exception type and stack
     * trace are lost, and a missing "cause" field throws NoSuchElementException.
     */
    override def read(json: JsValue): OperatorCommandFailure = new OperatorCommandFailure(
      new Throwable(json.asJsObject.fields("cause").convertTo[String]
      )
    )
  }

  implicit val UpdateReportCommandFormat = jsonFormat1(UpdateReportCommand)

  implicit val PulledReportCommandFormat = jsonFormat1(PulledReportCommand)

  implicit val StopReportCommandFormat = jsonFormat1(StopReportCommand)

  implicit val GetOperatorConfigurationCommandResultFormat = jsonFormat1(GetOperatorConfigurationCommandResult)

  /**
   * jsonFormat0 suits results with no fields and writes an empty JSON object.
   */
  implicit val SetOperatorConfigurationCommandResultFormat = jsonFormat0(SetOperatorConfigurationCommandResult)

  implicit val UpdateUserDetailsWorkCommandResultFormat = jsonFormat0(UpdateUserDetailsWorkCommandResult)
}
