package zennolia.core.model.security

/**
  * Operator token to access CNC
  *
  * @param apiToken   the token itself
  * @param operatorID id of the operator
  */
case class OperatorAPIToken(apiToken: String, operatorID: String)
