package zennolia.core.base

import akka.event.LoggingAdapter

/**
 * Actor Logger adapter for internal purposes
 *
 * @param m_logger Akka actor logger
 */
class ActorLoggerAdapter(m_logger: LoggingAdapter) extends Logger {

  /**
   * Logs a debug message
   *
   * @param message Debug message
   */
  override def debug(message: String): Unit = m_logger.debug(message)

  /**
   * Logs an info message
   *
   * @param message Info message
   */
  override def info(message: String): Unit = m_logger.info(message)

  /**
   * Logs a warning
   *
   * @param message Warning message
   */
  override def warning(message: String): Unit = m_logger.warning(message)

  /**
   * Logs an error message
   *
   * @param message Error message
   */
  override def error(message: String): Unit = m_logger.error(message)

  /**
   * Logs an error message
   *
   * @param exception An exception
   * @param message   Error message
   */
  override def error(exception: Throwable, message: String): Unit = m_logger.error(exception, message)
}
