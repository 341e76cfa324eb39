package zennolia.core.model.streaming

/**
  * Type of router
  */
object RouterType extends Enumeration {
  type RouterType = Value
  /**
    * Just SIP call
    */
  val SIP_CALL_ONLY,
  /**
    * Just phone call
    */
  PHONE_CALL_ONLY,
  VIRTUAL_ROUTER,
  /**
    * Fake, testing router
    */
  DEMO_ROUTER,
  /**
    * Fake, testing cell router
    */
  DEMO_CELL_ROUTER = Value
}
