/*
 * Enumeration of the command types the API server accepts; each value selects the concrete command
 * class that incoming JSON is read as.
 */
package zennolia.core.api.server

object APIServerCommandType extends Enumeration {
  /**
   * Lets code that imports this object's members name the value type as APIServerCommandType.
   */
  type APIServerCommandType = Value
  val
  REGISTER_CNC_COMMAND,
  END_REPORT_COMMAND,
  KEEP_ALIVE_COMMAND,
  PULLED_REPORT_COMMAND,
  GET_CNC_CONFIGURATION_COMMAND,
  SET_CNC_CONFIGURATION_COMMAND,
  GET_OPERATOR_CONFIGURATION_COMMAND,
  OPERATOR_API_TOKEN_VERIFY_COMMAND,
  UPDATE_CALL_PRIORITY_COMMAND,
  GET_FULL_REPORTS_BY_OFFSET_TIME_COMMAND,
  DROPPED_REPORT_TO_CRM_COMMAND,
  UPDATE_USER_DETAILS_COMMAND,
  SET_OPERATOR_CONFIGURATION_COMMAND
  = Value
}
