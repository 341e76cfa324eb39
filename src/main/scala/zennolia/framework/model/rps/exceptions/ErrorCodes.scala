package zennolia.framework.model.rps.exceptions

/**
 * Each Value takes the next id in declaration order, starting at 0, so inserting or reordering
 * entries shifts the ids of all later codes.
 */
object ErrorCodes extends Enumeration {
  /**
   * Lets a single code be typed as ErrorCodes.ErrorCodes, since the object itself is not a type.
   */
  type ErrorCodes = Value

  /**
    * Inner error occured inside model builder for Zennolia RPS system.
    */
  val RPS_MODEL_BUILDER_INNER_EXCEPTION: Value = Value

  /**
    * Cannot build classifier because validation failed.
    */
  val RPS_MODEL_BUILD_CLASSIFIER_VALIDATION_FAILED: Value = Value

  /**
    * Client side error.
    */
  val CLIENT_ERROR: Value = Value

  /**
    * Error code representing 404 status code.
    */
  val NOT_FOUND: Value = Value

  /**
    * Error code representing 405 status code.
    */
  val METHOD_NOT_ALLOWED: Value = Value

  /**
    * Unknown backend error.
    */
  val UNKNOWN_ERROR: Value = Value

  /**
    * Not enough data to calculate fingerprint.
    */
  val RPS_CLASSIFIER_NOT_ENOUGH_DATA: Value = Value

  /**
    * Cannot predict probable location for fingerprint.
    */
  val RPS_CLASSIFIER_CANNOT_PREDICT_LOCATION: Value = Value

  /**
    * Inner error in modulo responsible for predicting locations.
    */
  val RPS_CLASSIFIER_INNER_ERROR: Value = Value

  /**
    * Not enough Wi-Fi samples for location.
    */
  val NOT_ENOUGH_SAMPLES: Value = Value

}
