package zennolia.framework.model.rps.protocol

/**
 * Internal message which represents a result of building RPS classifiers.
 * @param status - a status of building classifier.
 */
case class RPSBuildClassifierRequestResult(status: Boolean)
