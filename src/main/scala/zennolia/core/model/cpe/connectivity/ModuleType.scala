package zennolia.core.model.cpe.connectivity

/**
  * Check list of module types that can track connectivity
  */
object ModuleType extends Enumeration {
  type ModuleType = Value

  /**
   * Listed types start offline and must each report online.
   */
  val API_SERVER_SERVICE_MODULE,
  CNC_SERVICE_MODULE,
  OPERATOR_WEB_SOCKET_API_CLIENT_MODULE,
  MAP_MODULE = Value
}
