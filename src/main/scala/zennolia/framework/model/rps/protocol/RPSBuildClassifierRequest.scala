package zennolia.framework.model.rps.protocol

/**
 *
 * @param userID - id of user to build classifier
 * @param addressID - id of user's address to build classifier
 */
case class RPSBuildClassifierRequest(userID: Int, addressID: Long)
