/*
 * Immutable value holding a required token string plus two optional identifiers, either of which
 * may be None.
 */
package zennolia.core.view.protocol

case class CPEAPIToken(apiToken: String, cncID: Option[String], operatorID: Option[String])
