package zennolia.core.api.core

import zennolia.core.security.APIToken

/**
 * Api token for client
 * @param apiToken unique representation of token
 * @param clientID - id of token owner
 */
case class ClientAPIToken(
                           apiToken: String,
                           clientID: String) extends APIToken {

  /**
   * @return string representation
   */
  override def token: String = apiToken
}
