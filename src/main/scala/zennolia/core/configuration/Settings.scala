/*
 * Registers an Akka extension that reads monitoring, stack and service settings from the actor
 * system's config. The service ID is the configured operator or cnc id; for any other service it
 * is the host's address and name.
 */
package zennolia.core.configuration

import akka.actor._
import com.typesafe.config.Config
import zennolia.core.configuration.SettingsUtils._

class SettingsImpl(config: Config) extends Extension {

  def getIDIfExists(serviceName: String, config: Config): String = {
    serviceName match {
      case "operator" => config.getString("zennolia.operator.id")
      case "cnc" => config.getString("zennolia.cnc.id")
      // "unknown" is used only when no address and host pair can be found.
      case _ => getIPAndHost().getOrElse("unknown")
    }
  }

  val ROLLBAR_TOKEN = config.getString("zennolia.monitoring.rollbar-token")
  /**
   * Where the error tracker's items go; without it rollbar-java's default endpoint is kept.
   */
  val ROLLBAR_ENDPOINT: Option[String] =
    if (config.hasPath("zennolia.monitoring.rollbar-endpoint")) Some(config.getString("zennolia.monitoring.rollbar-endpoint")) else None
  val STACK = config.getString("zennolia.stack")
  val SERVICE_NAME = config.getString("zennolia.service")
  /**
   * This must stay below SERVICE_NAME, because vals initialize in order and an earlier use would
   * pass null.
   */
  val SERVICE_ID = getIDIfExists(SERVICE_NAME, config)
}

object Settings extends ExtensionId[SettingsImpl] with ExtensionIdProvider {
  override def lookup() = Settings
  override def createExtension(system: ExtendedActorSystem) = new SettingsImpl(system.settings.config)
}
