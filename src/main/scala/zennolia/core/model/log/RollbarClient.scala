/*
 * A Rollbar notifier that implements LoggerClient, attaching to each error or warning a parameter
 * map that holds the service name and id plus the event's timestamp, thread, source and class. The
 * companion apply builds the Rollbar config from token, environment and program version, and sets
 * an endpoint only when one is given. The service entries are computed once and reused for every
 * call.
 */
package zennolia.core.model.log

import com.rollbar.notifier.Rollbar
import com.rollbar.notifier.config.{Config, ConfigBuilder}
import zennolia.core.configuration.CoreSettings
import zennolia.core.utils.TimeUtils

import scala.collection.JavaConverters._

class RollbarClient(config: Config,
                    serviceName: String,
                    serviceId: String)
                    extends Rollbar(config) with LoggerClient{

  val m_serviceDataMap = createServiceDataMap()

  override def logError(message: String,
               throwable: Option[Throwable],
               timestamp: Long,
               threadName: String,
               logSource: String,
               logClass: String): Unit = {

    val parameters = createLogMessage(timestamp, threadName, logSource, logClass)

    throwable match {
      // With a cause, Rollbar gets the throwable with the message as its description; without one,
      // the message alone.
      case Some(exception) => error(exception, parameters.asJava, message)
      case None => error(message, parameters.asJava)
    }
  }

  override def logWarning(message: String,
                 timestamp: Long,
                 threadName: String,
                 logSource: String,
                 logClass: String): Unit = {

    val parameters = createLogMessage(timestamp, threadName, logSource, logClass)

    warning(message, parameters.asJava)
  }

  def createLogMessage(timestamp: Long,
                       threadName: String,
                       logSource: String,
                       logClass: String): Map[String, Object] = {

    // Adding to the immutable service map returns a new map, so the shared service entries stay
    // unchanged between calls.
    m_serviceDataMap + ("Timestamp" -> TimeUtils.getTimestampFromLong(timestamp),
                        "ThreadName" -> threadName,
                        "LogSource" -> logSource,
                        "LogClass" -> logClass)
  }

  def createServiceDataMap() = {
    Map(
      "ServiceName" -> serviceName,
      "ServiceId" -> serviceId
    )
  }
}

object RollbarClient {
  def apply(token: String,
            environment: String,
            serviceName: String,
            serviceId: String,
            endpointOption: Option[String] = None) = {

    val configBuilder = ConfigBuilder
      .withAccessToken(token)
      .environment(environment)
      .codeVersion(CoreSettings.getProgramVersion())
    // With None no endpoint is set and the builder keeps its default.
    endpointOption.foreach(configBuilder.endpoint)
    val config: Config = configBuilder.build()

    new RollbarClient(config, serviceName, serviceId)
  }
}
