/*
 * Tracks each incoming work by its messageID, sends it to the recipient and resends it on a
 * one-second timer until the recipient answers with Status.Success or the retry budget runs out.
 * All pending state lives in m_worksHash and is changed only inside this actor's own message
 * handling, timer ticks included. A success removes the entry and forwards Status.Success to the
 * work's response actor. A failure is logged and then either ends delivery at once, ends it
 * because the retries are spent, or only stores the cause and leaves resending to the next tick. A
 * final failure reaches the response actor as Status.Failure carrying the work.
 */
package zennolia.core.actor

import java.util.concurrent.TimeUnit

import zennolia.core.base.CommonStrings
import zennolia.core.api.core.{AtLeastOnceDeliveryException, ErrorCodes}
import zennolia.core.api.server.{ErrorCodes => APIServerErrorCodes}
import akka.actor.{ActorRef, Cancellable, Props, Status}
import zennolia.core.api.server.APIServerException
import zennolia.core.utils.StringUtils
import zennolia.core.work.AtLeastOnceDeliveryWork

import scala.collection.mutable
import scala.concurrent.ExecutionContextExecutor
import scala.concurrent.duration.FiniteDuration

object AtLeastOnceDeliveryActor {
  val MAX_TRUNCATED_ERROR_SIZE: Int = 10000
  /**
   * numberOfRetries counts resends after the first send, so a work is sent at most numberOfRetries
   * + 1 times; timeoutInMillis is the wait per attempt.
   */
  def props(recipient: ActorRef, timeoutInMillis: Int, numberOfRetries: Int): Props =
    Props(new AtLeastOnceDeliveryActor(recipient, timeoutInMillis, numberOfRetries))
}

/**
 * Provides at least once work delivery. This actor holds the internal work queue.
 * Each work always expects its successful handling from destination actor by responding with Status.Success.
 * If this actor won't receive Status.Success until defined timeout, then this work is sent again to destination actor.
 * A work is given up and reported as failed once it exceeded the number of retries.
 * @param m_recipient actors which respect at least once delivery
   */
  class AtLeastOnceDeliveryActor(m_recipient: ActorRef, m_timeoutInMillis: Int, m_numberOfRetries: Int) extends Actor {

  /** Message ID to its pending work. Map holds all pending works */
  val m_worksHash = new mutable.HashMap[String, ActiveMessageItem]()
  /** Resend interval for checking work consistency */
  val RESEND_INTERVAL = FiniteDuration(1, TimeUnit.SECONDS)
  implicit val m_executionContext: ExecutionContextExecutor = context.dispatcher

  /**
   * Kept so postStop can cancel the tick; it is None until preStart runs.
   */
  var m_scheduler: Option[Cancellable] = None

  override def preStart(): Unit = {
    // Ticks go to self, so the timeout check runs between other messages and never overlaps the
    // handlers' updates of m_worksHash.
    m_scheduler = Some(context.system.scheduler.schedule(RESEND_INTERVAL, RESEND_INTERVAL, self, new ResendMessages))
  }

  override def postStop(): Unit = {
    m_scheduler.foreach(_.cancel())
  }

    override def receive: Receive = {
      case _: ResendMessages => resendMessages()
      case atLeastOnceDeliveryWork: AtLeastOnceDeliveryWork =>
        handleWork(atLeastOnceDeliveryWork)
      // The reply must carry the work itself, because the entry is found by its messageID.
      case Status.Success(atLeastOnceDeliveryWork: AtLeastOnceDeliveryWork)  =>
        handleWorkSuccess(atLeastOnceDeliveryWork)
      case Status.Failure(atLeastOnceDeliveryWork: AtLeastOnceDeliveryWork)  =>
        handleWorkFailure(atLeastOnceDeliveryWork)
      // The explicit responseActor replaces the one stored in the work when failure is reported.
      case HandleFailureWithResponseActor(atLeastOnceDeliveryWork, responseActor) =>
        handleFailureWithResponseActor(atLeastOnceDeliveryWork, responseActor)
    }

  /**
   * A repeated messageID overwrites the pending entry, which restarts its retry count and
   * deadline.
   */
  def handleWork(work: AtLeastOnceDeliveryWork): Unit = {
    m_worksHash += (work.messageID -> ActiveMessageItem(work, retryCount = 0,
      System.currentTimeMillis() + m_timeoutInMillis))
    m_recipient ! work
  }

  /**
   * Removing an unknown ID does nothing, so a late duplicate success still notifies the response
   * actor again.
   */
  def handleWorkSuccess(work: AtLeastOnceDeliveryWork): Unit = {
    m_worksHash -= work.messageID
    work.responseActor.foreach(responseActor => responseActor ! Status.Success(work))
  }

  def handleFailureWithResponseActor(atLeastOnceDeliveryWork: AtLeastOnceDeliveryWork, responseActor: ActorRef): Unit = {
    handleWorkFailure(atLeastOnceDeliveryWork, Some(responseActor))
  }

  def handleWorkFailure(atLeastOnceDeliveryWork: AtLeastOnceDeliveryWork, responseActor: Option[ActorRef]): Unit = {
    atLeastOnceDeliveryWork.cause match {
      case Some(e) =>
        e match {
          // Delivery error: drop the work and report the failure to the response actor
          case ex: AtLeastOnceDeliveryException if ex.error == ErrorCodes.AT_LEAST_ONCE_DELIVERY_ERROR =>
            val innerCause = ex.cause
            if (innerCause != null) {
              atLeastOnceDeliveryWork.initCause(innerCause)
            }
            // With the entry gone, the retry check below finds None, so this failure is reported
            // only once.
            m_worksHash.remove(atLeastOnceDeliveryWork.messageID)
            responseFailure(atLeastOnceDeliveryWork, responseActor)
          // Errors marked to be ignored are not logged
          case apiServerException: APIServerException if apiServerException.getError == APIServerErrorCodes.ERROR_WITH_IGNORE_LOG =>
          case _ =>
            log.error(s"atLeastOnceDeliveryWork failure: ${atLeastOnceDeliveryWork.toString}. " +
              s"cause truncated: ${CommonStrings.truncatedString(e.toString, AtLeastOnceDeliveryActor.MAX_TRUNCATED_ERROR_SIZE)}, " +
              s"stacktrace: ${StringUtils.ThrowableStackTraceToString(e)}")
        }
      case _ =>
        log.error(s"atLeastOnceDeliveryWork failure without " +
          s"truncated cause: ${CommonStrings.truncatedString(atLeastOnceDeliveryWork.toString, AtLeastOnceDeliveryActor.MAX_TRUNCATED_ERROR_SIZE)}")
    }
    // This method never resends; the timer does. For example, with 3 retries, a failure arriving
    // after the third resend (retryCount 3) ends delivery now.
    m_worksHash.get(atLeastOnceDeliveryWork.messageID) match {
      case Some(item) if item.retryCount >= m_numberOfRetries =>
        m_worksHash.remove(atLeastOnceDeliveryWork.messageID)
        responseFailure(atLeastOnceDeliveryWork, responseActor)
      // The cause is stored on the pending work so that a later final failure carries it.
      case Some(item) => atLeastOnceDeliveryWork.cause.foreach(item.work.initCause)
      case None =>
    }
  }

  def handleWorkFailure(atLeastOnceDeliveryWork: AtLeastOnceDeliveryWork): Unit = {
    handleWorkFailure(atLeastOnceDeliveryWork, atLeastOnceDeliveryWork.responseActor)
  }

  /**
   * Example with a timeout of 5000 and 2 retries: sent at 0 (deadline 5000), resent at the tick
   * near 6000 (count 1, deadline about 11000), again near 12000 (count 2), then dropped and failed
   * near 18000.
   */
  def resendMessages(): Unit = {
    val currentTimeout = System.currentTimeMillis()
    // Keys of works which exceeded max resends
    val resendsExceeded = mutable.ListBuffer[String]()
    m_worksHash.foreach {
      case (messagesID, ActiveMessageItem(work, retryCount, resendTimeout)) =>
        // The test is strict, so an entry whose deadline equals the current time waits for the
        // next tick.
        if (resendTimeout < currentTimeout) {
          if (retryCount < m_numberOfRetries) {
            m_worksHash.update(messagesID, ActiveMessageItem(work, retryCount + 1, currentTimeout + m_timeoutInMillis))
            m_recipient ! work
          } else {
            resendsExceeded += messagesID
          }
        }
    }
    // Expired entries are removed after the loop, so the map does not shrink while it is being
    // iterated.
    removeMaxRetries(resendsExceeded)
  }

  def removeMaxRetries(resendsExceeded: mutable.ListBuffer[String]): Unit = {
    resendsExceeded.foreach(messagesID => {
      val work = m_worksHash.remove(messagesID)
      work.foreach(item => responseFailure(item.work, item.work.responseActor))
      // This logs even when the ID was already gone, in which case the text shows an empty Option.
      log.error(s"max retries exceeded for message (truncated) ${CommonStrings.truncatedString(work.toString, AtLeastOnceDeliveryActor.MAX_TRUNCATED_ERROR_SIZE)}")
    })
  }

  def responseFailure(atLeastOnceDeliveryWork: AtLeastOnceDeliveryWork, responseActorOption: Option[ActorRef]): Unit = {
    // The failure message carries the work itself, including any cause set by initCause.
    responseActorOption.foreach(responseActor => responseActor ! akka.actor.Status.Failure(atLeastOnceDeliveryWork))
  }

}
