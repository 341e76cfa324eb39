/*
 * Round-trips every CNC, operator and API-server command through its JSON and back through its
 * factory, comparing the result by case-class equality. The JSON carries "commandType" as the
 * command type's integer id, and the factories pick which class to read on that id, so an unknown
 * id such as 99 fails. Failures are checked by their message text, since only the text of the
 * cause survives the round trip.
 */
package zennolia.core.api

import org.junit.Assert._
import org.junit.Test
import spray.json._
import zennolia.core.CoreSamples.{cnc => cncSample, _}
import zennolia.core.api.cnc._
import zennolia.core.api.operator._
import zennolia.core.api.server._
import zennolia.core.model.report.ReportStatus
import zennolia.core.model.security.{CNCAPIToken, OperatorAPIToken}

import scala.util.Try

class CommandsTest {

  @Test def cncCommandsRoundTrip(): Unit = {
    val commands: Seq[CNCCommand] = Seq(StartReportCommand(fullReport), RegisterOperatorCommand("operator-7", "token"),
      RegisterCNCCommandResult(cncSample), cnc.UpdateReportCommand(report), cnc.StopReportCommand(report), StreamKeepAliveCommand(42L),
      cnc.EndReportCommand(fullReport, ReportStatus.DISPATCHED), cnc.PulledReportCommand("operator-7", report),
      GetCNCConfigurationCommandResult(cncConfiguration), OperatorAPITokenVerifyCommandResult(true),
      UpdateCallPriorityCommandResult(true, 42L), GetFullReportsCommandResult(Some(Seq(fullReport))),
      StartCallCommand("operator-7", "call-1", "caller-1"), CallHangupCommand("operator-7", "call-1", "caller-1"),
      CallAnswerCommand("ext-7", "call-1", "caller-1"))
    // The list covers all the CNC command types but one, so adding a type without adding it here
    // fails this count.
    assertEquals(CNCCommandType.values.size - 1, commands.size)

    commands.foreach { command =>
      val json = command.getJsonWithCommandID()
      // The type is written as a JSON number equal to the enumeration id, not as its name.
      assertEquals(JsNumber(command.getCommandID.id), json.asJsObject.fields("commandType"))
      assertEquals(command, CNCCommandsFactory.getCNCCommandFromData(json.compactPrint))
    }

    val failure = CNCCommandsFactory.getCNCCommandFromData(CNCCommandFailure(new Exception("INNER_CNC_ERROR")).getJsonStringWithCommandID())
    assertEquals("INNER_CNC_ERROR", failure.asInstanceOf[CNCCommandFailure].cause.getMessage)
    // An exception without a message round-trips as its class name, which comes from the toString
    // fallback in the failure format.
    val noMessage = CNCCommandsFactory.getCNCCommandFromData(CNCCommandFailure(new NullPointerException).getJsonStringWithCommandID())
    assertEquals("java.lang.NullPointerException", noMessage.asInstanceOf[CNCCommandFailure].cause.getMessage)

    assertTrue(Try(CNCCommandsFactory.getCNCCommandFromData("""{"commandType":99}""")).isFailure)
  }

  @Test def operatorCommandsRoundTrip(): Unit = {
    val commands: Seq[OperatorCommand] = Seq(operator.UpdateReportCommand(report), operator.PulledReportCommand(fullReport),
      operator.StopReportCommand(report), GetOperatorConfigurationCommandResult(operatorConfiguration),
      SetOperatorConfigurationCommandResult(), UpdateUserDetailsWorkCommandResult())

    commands.foreach { command =>
      assertEquals(command, OperatorCommandsFactory.getOperatorCommandFromData(command.getJsonStringWithCommandID()))
    }

    val failure = OperatorCommandFailure(new Exception("NETWORK_ERROR"))
    val failureRead = OperatorCommandsFactory.getOperatorCommandFromData(failure.getJsonStringWithCommandID())
    assertEquals("NETWORK_ERROR", failureRead.asInstanceOf[OperatorCommandFailure].cause.getMessage)
    val noMessage = OperatorCommandsFactory.getOperatorCommandFromData(OperatorCommandFailure(new NullPointerException).getJsonStringWithCommandID())
    assertEquals("java.lang.NullPointerException", noMessage.asInstanceOf[OperatorCommandFailure].cause.getMessage)

    // The registration result is written only
    val registered = RegisterOperatorCommandResult().getJsonStringWithCommandID()
    // The registration result is written with status true, but its factory read fails, so it can
    // only be sent and not read back.
    assertEquals(JsTrue, registered.parseJson.asJsObject.fields("status"))
    assertTrue(Try(OperatorCommandsFactory.getOperatorCommandFromData(registered)).isFailure)
  }

  @Test def apiServerCommandsRoundTrip(): Unit = {
    val commands: Seq[APIServerCommand] = Seq(RegisterCNCCommand("cnc-1", Some("1.2.3.4")),
      server.EndReportCommand(report, ReportStatus.TIMED_OUT, Some(cpeUser)), KeepAliveCommand("cnc-1"),
      server.PulledReportCommand(42L, "operator-7"), GetCNCConfigurationCommand("cnc-1"),
      SetCNCConfigurationCommand(cncConfiguration), GetOperatorConfigurationCommand("operator-7"),
      SetOperatorConfigurationCommand(operatorConfiguration), OperatorAPITokenVerifyCommand("token", "operator-7"),
      UpdateCallPriorityCommand(42L), GetFullReportsByOffsetTimeCommand("cnc-1", 60000L), DroppedReportToCRMCommand(fullReport),
      UpdateUserDetailsCommand(42L, user.copy(addresses = None), userExtraData))
    // Unlike the CNC list, this one must cover every API-server command type.
    assertEquals(APIServerCommandType.values.size, commands.size)

    commands.foreach { command =>
      assertEquals(command, APIServerCommandsFactory.getAPIServerCommandFromData(command.getJsonStringWithCommandID()))

      // The token variant adds "apiToken" beside "commandType"; that fields map is then compacted
      // and read back, so the extra field does not stop the factory from reading the command.
      val withCNCToken = command.getJsonAsStringWithCNCAPIToken(CNCAPIToken("cnc-token", "cnc-1")).parseJson.asJsObject.fields
      assertEquals((JsString("cnc-token"), JsNumber(command.getCommandID.id)), (withCNCToken("apiToken"), withCNCToken("commandType")))
      assertEquals(command, APIServerCommandsFactory.getAPIServerCommandFromData(JsObject(withCNCToken).compactPrint))

      val withOperatorToken = command.getJsonAsStringWithOperatorAPIToken(OperatorAPIToken("operator-token", "operator-9"))
      // For the operator token only the "apiToken" field is checked.
      assertEquals(JsString("operator-token"), withOperatorToken.parseJson.asJsObject.fields("apiToken"))
    }

    // An unknown command type id makes the API-server factory fail, the same as for the CNC
    // factory.
    assertTrue(Try(APIServerCommandsFactory.getAPIServerCommandFromData("""{"commandType":99}""")).isFailure)
  }
}
