/*
 * Gives spray-json formats for the commands sent to the API server, each one derived by
 * jsonFormatN from the case class's constructor. The formats for the report, configuration, user
 * and enumeration fields come in through the CommonProtocol import, so that import must supply a
 * format for every field type used here.
 */
package zennolia.core.api.server

import zennolia.core.view.protocol.CommonProtocol._
import spray.json._

/**
 * Formats of the API-server commands; the default and domain formats come from CommonProtocol.
 */
object APIServerCommandsProtocol {
  implicit val RegisterCNCCommandFormat: RootJsonFormat[RegisterCNCCommand] = jsonFormat2(RegisterCNCCommand)
  /**
   * This format has three fields (report, status and an optional CPE user), unlike the two-field
   * CNC command that shares its name.
   */
  implicit val EndReportCommandFormat: RootJsonFormat[EndReportCommand] = jsonFormat3(EndReportCommand)
  implicit val KeepAliveCommandFormat: RootJsonFormat[KeepAliveCommand] = jsonFormat1(KeepAliveCommand)
  implicit val PulledReportCommandFormat: RootJsonFormat[PulledReportCommand] = jsonFormat2(PulledReportCommand)
  implicit val GetCNCConfigurationCommandFormat: RootJsonFormat[GetCNCConfigurationCommand] = jsonFormat1(GetCNCConfigurationCommand)
  implicit val SetCNCConfigurationCommandFormat: RootJsonFormat[SetCNCConfigurationCommand] = jsonFormat1(SetCNCConfigurationCommand)
  implicit val GetOperatorConfigurationCommandFormat: RootJsonFormat[GetOperatorConfigurationCommand] = jsonFormat1(GetOperatorConfigurationCommand)
  implicit val SetOperatorConfigurationCommandFormat: RootJsonFormat[SetOperatorConfigurationCommand] = jsonFormat1(SetOperatorConfigurationCommand)
  implicit val OperatorAPITokenVerifyCommandFormat: RootJsonFormat[OperatorAPITokenVerifyCommand] = jsonFormat2(OperatorAPITokenVerifyCommand)
  implicit val UpdateCallPriorityCommandFormat: RootJsonFormat[UpdateCallPriorityCommand] = jsonFormat1(UpdateCallPriorityCommand)
  /**
   * The format reads and writes both constructor fields; in the tests these are a CNC id and an
   * offset in milliseconds.
   */
  implicit val GetFullReportsByOffsetTimeCommandFormat: RootJsonFormat[GetFullReportsByOffsetTimeCommand] = jsonFormat2(GetFullReportsByOffsetTimeCommand)
  implicit val DroppedReportToCRMCommandFormat: RootJsonFormat[DroppedReportToCRMCommand] = jsonFormat1(DroppedReportToCRMCommand)
  /**
   * Both the user and its extra data need formats from CommonProtocol, and an Option field that is
   * absent from the JSON reads as None.
   */
  implicit val UpdateUserDetailsCommandFormat: RootJsonFormat[UpdateUserDetailsCommand] = jsonFormat3(UpdateUserDetailsCommand)
}
