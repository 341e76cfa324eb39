/*
 * Declares a source of successive retransmission delays that can be peeked, taken and reset.
 */
package zennolia.core.utils

import scala.concurrent.duration.FiniteDuration

trait RetransmissionStrategy {

  def peekNext(): FiniteDuration

  def getNext():  FiniteDuration

  def reset(): Unit
}
