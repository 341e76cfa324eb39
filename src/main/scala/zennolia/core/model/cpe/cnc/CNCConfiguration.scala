/*
 * Holds one CNC's identity, network addresses, streaming credentials, version fields and
 * environment as an immutable case class, so changes go through copy. Identifiers, addresses,
 * versions and secrets are Option, but the streaming server URL and publisher name and password
 * are always required.
 */
package zennolia.core.model.cpe.cnc

import zennolia.core.model.cpe.cnc.CNCEnvironmentType.CNCEnvironmentType

case class CNCConfiguration(cncID: String,
                            localIP: Option[String],
                            cncURL: Option[String],
                            localStreamingServerUrl: String,
                            streamingPublisherName: String,
                            streamingPublisherPassword: String,
                            cncName:Option[String],
                            currentVersion:Option[String],
                            requiredVersion:Option[String],
                            environment:CNCEnvironmentType,
                            cncIP:Option[String],
                            sslKeyStorePassword: Option[String],
                            pbxToken:Option[String])

/**
 * The import above brings in the type alias declared here, so the configuration's environment
 * field accepts only LOCAL, ON_PREMISE or ON_CLOUD.
 */
object CNCEnvironmentType extends Enumeration {
  type CNCEnvironmentType = Value
  val LOCAL, ON_PREMISE, ON_CLOUD = Value
}
