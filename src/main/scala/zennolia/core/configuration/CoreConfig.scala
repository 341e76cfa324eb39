/*
 * Returns a copy of the given Config whose akka.loggers list gets the monitoring logs actor path
 * added at its front, but only when log monitoring is switched on.
 */
package zennolia.core.configuration

import com.typesafe.config.{Config, ConfigValueFactory}

import scala.collection.JavaConversions._

object CoreConfig {

  def updateConfiguration(config: Config): Config = {
    var updatedConfig = config

    // Configuration of akka loggers list
    val isLogMonitoringEnabled = config.getBoolean("zennolia.monitoring.is-monitoring-logs-actor-active")
    if (isLogMonitoringEnabled) {
      val monitoringLogsActorPath = config.getValue("zennolia.monitoring.monitoring-logs-actor-path")
      val akkaLoggers = config.getList("akka.loggers").toList
      // The path keeps its original ConfigValue, and prepending puts it ahead of the loggers
      // already listed.
      val updatedAkkaLoggers = monitoringLogsActorPath :: akkaLoggers
      updatedConfig = updatedConfig.withValue("akka.loggers", ConfigValueFactory.fromIterable(updatedAkkaLoggers))
    }

    updatedConfig
  }

}
