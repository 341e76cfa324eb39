package zennolia.core.base

import akka.event.LoggingAdapter

/**
 * Non Actor Logger
 *
 * @param logger Optional Logger override
 */
class NonActorLogger(logger: Option[LoggingAdapter] = None) extends Logger {

  /**
   * @inheritdoc
   */
  override def debug(message: String): Unit =
    print(
      message,
      logger.map {
        _.debug _
      },
      println
    )

  /**
   * @inheritdoc
   */
  override def info(message: String): Unit =
    print(
      message,
      logger.map {
        _.info _
      },
      println
    )

  /**
   * @inheritdoc
   */
  override def warning(message: String): Unit =
    // Without a logger, warnings and errors go to stderr; debug and info go to stdout.
    print(
      message,
      logger.map {
        _.warning _
      },
      System.err.println
    )

  /**
   * @inheritdoc
   */
  override def error(message: String): Unit =
    print(
      message,
      logger.map {
        _.error _
      },
      System.err.println
    )

  /**
   * @inheritdoc
   */
  override def error(exception: Throwable, message: String): Unit =
    print(
      message,
      logger.map {
        // Here the expected (Throwable, String) => Unit selects the two-argument error overload.
        _.error _
      },
      System.err.println,
      exception
    )

  /**
   * Prints log
   *
   * @param message       Log message
   * @param logOutput     Optional log return
   * @param consoleOutput Console return
   */
  private[this] def print(message: String, logOutput: Option[(String) => Unit], consoleOutput: (String) => Unit) {
    // A supplied logger replaces console output; a message is never written to both.
    logOutput match {
      case None => consoleOutput(message)
      case Some(log) => log(message)
    }
  }

  /**
   * Prints log with exception
   *
   * @param message       Log message
   * @param logOutput     Optional log return
   * @param consoleOutput Console return
   * @param exception     A exception
   */
  private[this] def print(message: String, logOutput: Option[(Throwable, String) => Unit], consoleOutput: (String) => Unit, exception: Throwable) {
    logOutput match {
      // Only the exception's toString is appended, so no stack trace is printed.
      case None => consoleOutput(message + ", " + exception)
      case Some(log) => log(exception, message)
    }
  }

}
