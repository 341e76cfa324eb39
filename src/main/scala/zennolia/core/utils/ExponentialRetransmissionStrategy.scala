package zennolia.core.utils

import scala.concurrent.duration._

class ExponentialRetransmissionStrategy(startTime: FiniteDuration, maxTime: FiniteDuration) extends RetransmissionStrategy {

  // A maxTime below startTime leaves the list empty, so getNext always returns maxTime.
  if (maxTime <= Duration.Zero)
    throw new IllegalArgumentException("max time should be greater then zero")

  if (startTime <= Duration.Zero)
    throw new IllegalArgumentException("start time should be greater then zero")

  val TWO_MULTIPLE: Int = 2

  // Intervals doubling from startTime, kept while they do not exceed maxTime
  val m_schedulerInterval: List[FiniteDuration] = Iterator
    .iterate(startTime)(_ * TWO_MULTIPLE)
    .takeWhile(p => p <= maxTime)
    .toList

  var index: Int = 0

  override def peekNext(): FiniteDuration = {
    // Past the doubled intervals, the next time is maxTime, as getNext returns
    m_schedulerInterval.lift(index).getOrElse(maxTime)
  }

  /**
   * With start 1s and max 10s, calls return 1s, 2s, 4s, 8s, then 10s.
   */
  override def getNext(): FiniteDuration = {
    // Once the doubled intervals are used up, every call returns maxTime until reset.
    if (index > (m_schedulerInterval.length - 1)) {
      maxTime
    } else {
      val nextTime: FiniteDuration = peekNext()
      index+= 1
      nextTime
    }
  }

  override def reset(): Unit = {
    index = 0
  }
}
