/*
 * Enumerates the command kinds that OperatorCommandsFactory matches on to choose which JSON format
 * decodes an incoming operator message.
 */
package zennolia.core.api.operator

object OperatorCommandType extends Enumeration {

  type OperatorCommandType = Value

  val REGISTER_OPERATOR_COMMAND_RESULT, UPDATE_REPORT_COMMAND, PULLED_REPORT_COMMAND,
    STOP_REPORT_COMMAND, OPERATOR_COMMAND_FAILURE, GET_OPERATOR_CONFIGURATION_COMMAND_RESULT,
    UPDATE_USER_DETAILS_COMMAND_RESULT, SET_OPERATOR_CONFIGURATION_COMMAND_RESULT = Value

}
