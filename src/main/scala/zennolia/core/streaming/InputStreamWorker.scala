/*
 * Shared base for actors that push a stream, holding the address that subclasses supply and the
 * state that a running stream and its stopper share.
 */
package zennolia.core.streaming

import java.util.concurrent.atomic.{AtomicBoolean, AtomicReference}

import akka.actor.Status.Status
import zennolia.core.actor.Actor
import zennolia.core.view.listeners.StreamingListener

import scala.concurrent.Future

abstract class InputStreamWorker extends Actor {

  implicit val m_executionContext = context.system.dispatcher

  /* server address for streaming */
  def streamingServerAddress: Option[String]

  def streamingApplicationPath: Option[String]

  var m_streamer: Option[Future[Status]] = None

  /**
   * This is atomic because a background Future polls the flag while the actor thread clears it.
   */
  val m_isStreaming: AtomicBoolean = new AtomicBoolean(false)
  var m_streamingRecordID: AtomicReference[String] = new AtomicReference("")
  var m_streamingListener: Option[StreamingListener] = None
}
