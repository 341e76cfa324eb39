/*
 * Enumerates the client kinds: IOS, ANDROID, AKKA, EXTERNAL and WEB.
 */
package zennolia.core.services.fdx.client

object FDXClientType extends Enumeration {
  type FDXClientType = Value
  val IOS, ANDROID, AKKA, EXTERNAL, WEB = Value
}
