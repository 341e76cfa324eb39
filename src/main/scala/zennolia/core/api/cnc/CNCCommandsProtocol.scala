/*
 * Gives spray-json formats for the CNC commands and the types they carry. The three enumerations
 * are written as their integer id and read back through the enumeration's apply, so the ids on the
 * wire depend on the order of the values. A failure is written as a status of false plus a text
 * cause, and read back as a plain Throwable. The case-class formats are built by jsonFormatN over
 * implicits from CommonProtocol and from this object, and the nested formats are declared before
 * the formats that need them.
 */
package zennolia.core.api.cnc

import zennolia.core.model.cpe.cnc.{CNC, CNCStreamingParameters, CallingParameters, InternalCRMConfiguration}
import zennolia.core.model.report.volatileReport.VolatileReportStrategy
import zennolia.core.model.streaming.{RegionType, RouterType}
import zennolia.core.view.protocol.CommonProtocol._
import spray.json._

/**
 * Formats of the CNC commands and of what they carry; the default formats come from CommonProtocol.
 */
object CNCCommandsProtocol {

  implicit object RegionTypeFormat extends RootJsonFormat[RegionType.RegionType] {
    def write(regionType: RegionType.RegionType): JsValue = JsNumber(regionType.id)
    def read(json: JsValue): RegionType.RegionType = json match {
      // BigDecimal.toInt drops any fraction, and Enumeration.apply throws NoSuchElementException
      // for an id with no value; for example JsNumber(2) reads as EU_WEST, since US_EAST is 0,
      // US_WEST 1 and EU_WEST 2.
      case JsNumber(regionType) => RegionType(regionType.toInt)
      // Any JSON other than a number, such as a string name of the region, is rejected here rather
      // than looked up.
      case something => throw new DeserializationException(s"RegionType int expected, recieved $something")
    }
  }

  implicit object RouterTypeFormat extends RootJsonFormat[RouterType.RouterType] {
    def write(routerType: RouterType.RouterType): JsValue = JsNumber(routerType.id)
    def read(json: JsValue): RouterType.RouterType = json match {
      // The same id scheme applies as for RegionType: an unknown id throws from RouterType.apply,
      // and a fractional number is truncated first.
      case JsNumber(routerType) => RouterType(routerType.toInt)
      case something => throw new DeserializationException(s"RouterType int expected, recieved $something")
    }
  }

  implicit object VolatileReportStrategyFormat extends RootJsonFormat[VolatileReportStrategy.VolatileReportStrategy] {
    def write(strategy: VolatileReportStrategy.VolatileReportStrategy): JsValue = JsNumber(strategy.id)
    def read(json: JsValue): VolatileReportStrategy.VolatileReportStrategy = json match {
      case JsNumber(strategy) => VolatileReportStrategy(strategy.toInt)
      case something => throw new DeserializationException(s"VolatileReportStrategy int expected, recieved $something")
    }
  }

  /**
   * The failure uses this hand-written format because a Throwable has no case-class fields to
   * derive one from.
   */
  implicit object CNCCommandFailureFormat extends RootJsonFormat[CNCCommandFailure] {
    /**
     * A cause with a null message falls back to its toString, so a NullPointerException without a
     * message is sent as "java.lang.NullPointerException".
     */
    override def write(command: CNCCommandFailure): JsValue = JsObject(Map(
      "status" -> JsBoolean(false),
      "cause" -> JsString(Option(command.cause.getMessage).getOrElse(command.cause.toString))
    ))

    override def read(json: JsValue): CNCCommandFailure =
      // Only "cause" is read; "status" is ignored, and the original exception class and stack
      // trace are not rebuilt, so the result is always a plain Throwable whose message is the
      // text.
      CNCCommandFailure(new Throwable(json.asJsObject.fields("cause").convertTo[String]))
  }

  /**
   * These vals must stay above CNCFormat: jsonFormatN captures its implicit field formats when it
   * runs, and an implicit val declared lower in the object is still null at that moment.
   */
  implicit val CallingParametersFormat: RootJsonFormat[CallingParameters] = jsonFormat4(CallingParameters)
  implicit val CNCStreamingParametersFormat: RootJsonFormat[CNCStreamingParameters] = jsonFormat3(CNCStreamingParameters)
  implicit val InternalCRMConfigurationFormat: RootJsonFormat[InternalCRMConfiguration] = jsonFormat3(InternalCRMConfiguration)
  /**
   * The number after jsonFormat must equal the count of CNC's constructor fields, 21 here, or the
   * call does not compile.
   */
  implicit val CNCFormat: RootJsonFormat[CNC] = jsonFormat21(CNC)

  implicit val StartReportCommandFormat: RootJsonFormat[StartReportCommand] = jsonFormat1(StartReportCommand)
  implicit val RegisterOperatorCommandFormat: RootJsonFormat[RegisterOperatorCommand] = jsonFormat2(RegisterOperatorCommand)
  implicit val RegisterCNCCommandResultFormat: RootJsonFormat[RegisterCNCCommandResult] = jsonFormat1(RegisterCNCCommandResult)
  implicit val UpdateReportCommandFormat: RootJsonFormat[UpdateReportCommand] = jsonFormat1(UpdateReportCommand)
  implicit val StopReportCommandFormat: RootJsonFormat[StopReportCommand] = jsonFormat1(StopReportCommand)
  implicit val StreamKeepAliveCommandFormat: RootJsonFormat[StreamKeepAliveCommand] = jsonFormat1(StreamKeepAliveCommand)
  /**
   * This EndReportCommand is the CNC one with two fields; the API-server command of the same name
   * has three and its own format.
   */
  implicit val EndReportCommandFormat: RootJsonFormat[EndReportCommand] = jsonFormat2(EndReportCommand)
  implicit val PulledReportCommandFormat: RootJsonFormat[PulledReportCommand] = jsonFormat2(PulledReportCommand)
  implicit val GetCNCConfigurationCommandResultFormat: RootJsonFormat[GetCNCConfigurationCommandResult] = jsonFormat1(GetCNCConfigurationCommandResult)
  implicit val OperatorAPITokenVerifyCommandResultFormat: RootJsonFormat[OperatorAPITokenVerifyCommandResult] = jsonFormat1(OperatorAPITokenVerifyCommandResult)
  implicit val UpdateCallPriorityCommandResultFormat: RootJsonFormat[UpdateCallPriorityCommandResult] = jsonFormat2(UpdateCallPriorityCommandResult)
  implicit val GetFullReportsCommandResultFormat: RootJsonFormat[GetFullReportsCommandResult] = jsonFormat1(GetFullReportsCommandResult)
  implicit val StartCallCommandFormat: RootJsonFormat[StartCallCommand] = jsonFormat3(StartCallCommand)
  implicit val CallHangupCommandFormat: RootJsonFormat[CallHangupCommand] = jsonFormat3(CallHangupCommand)
  implicit val CallAnswerCommandFormat: RootJsonFormat[CallAnswerCommand] = jsonFormat3(CallAnswerCommand)
}
