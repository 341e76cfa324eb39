/*
 * An Akka logger actor that forwards error and warning events to a Rollbar-backed LoggerClient
 * built from the system's settings. It answers InitializeLogger with LoggerInitialized, the reply
 * Akka's logging bus expects from a logger during registration. Errors pass on their cause only
 * when one is present. Other event levels are ignored.
 */
package zennolia.core.model.log

import akka.actor.ActorLogging
import akka.event.Logging._
import zennolia.core.actor.Actor
import zennolia.core.configuration.Settings

/**
  * Logger for Akka that connects to Rollbar.
  */
class MonitoringLogs extends Actor with ActorLogging {

  val m_monitoringSettings = Settings(context.system)
  val m_rollbarToken = m_monitoringSettings.ROLLBAR_TOKEN
  val m_environment = m_monitoringSettings.STACK
  val m_serviceName = m_monitoringSettings.SERVICE_NAME
  val m_serviceId = m_monitoringSettings.SERVICE_ID

  /**
   * Built once when the actor is created; every later event goes through this same client.
   */
  val m_loggerClient: LoggerClient = RollbarClient(
    m_rollbarToken,
    m_environment,
    m_serviceName,
    m_serviceId,
    m_monitoringSettings.ROLLBAR_ENDPOINT)

  override def receive = common

  def common: Receive = {
    // Replies to the sender so registration with the event stream can complete.
    case InitializeLogger(_) => sender() ! LoggerInitialized
    case event: LogEvent => handleLogEvent(event)
  }

  def handleLogEvent(logEvent: LogEvent): Unit = {

    logEvent match {
      case e @ Error(cause, logSource, logClass, message) =>
        cause match {
          // Error.NoCause marks an error logged without a throwable, so None is passed instead of
          // a cause.
          case Error.NoCause => m_loggerClient.logError(
            message.toString,
            None,
            logEvent.timestamp,
            logEvent.thread.getName,
            logSource,
            logClass.getCanonicalName
          )
          case cause => m_loggerClient.logError(
            message.toString,
            Some(cause),
            logEvent.timestamp,
            logEvent.thread.getName,
            logSource,
            logClass.getCanonicalName
          )
        }
      case e @ Warning(logSource, logClass, message) =>
        m_loggerClient.logWarning(
          message.toString,
          logEvent.timestamp,
          logEvent.thread.getName,
          logSource,
          logClass.getCanonicalName
        )
      case _ =>
      //we don't want to handle Info and Debug messages for Rollbar.
    }
  }
}
