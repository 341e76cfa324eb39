package zennolia.core.model.security

/**
  * CNC api token
  *
  * @param apiToken the token itself
  * @param cncID    id of the CNC
  */
case class CNCAPIToken(apiToken: String, cncID: String)
