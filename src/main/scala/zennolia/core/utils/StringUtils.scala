/*
 * Renders a throwable's full printed stack trace, including its chain of causes, into a single
 * string.
 */
package zennolia.core.utils

import java.io.{PrintWriter, StringWriter}

object StringUtils {

  def ThrowableStackTraceToString(throwable: Throwable): String = {
    val stringWriter = new StringWriter()
    throwable.printStackTrace(new PrintWriter(stringWriter))
    stringWriter.toString
  }
}
