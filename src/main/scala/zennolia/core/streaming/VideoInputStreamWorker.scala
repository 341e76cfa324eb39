/*
 * Runs one video stream at a time through the native wrapper. startStreaming stops any earlier
 * stream, stores the record ID and listener, then starts a Future that retries the native start
 * every 500 ms. stopStreaming clears the flag, resets the ID, releases the listener, stops the
 * native stream and awaits that Future.
 */
package zennolia.core.streaming

import java.util.concurrent.TimeUnit

import akka.actor.Status.Status
import zennolia.core.jni.RSLJNIWrapper
import zennolia.core.view.listeners.StreamingListener

import scala.concurrent.duration.Duration
import scala.concurrent.{Await, Future}

abstract class VideoInputStreamWorker extends InputStreamWorker {

  val DEFAULT_RECORD_ID: String = "default-record-id"
  val m_jniWrapper: RSLJNIWrapper = new RSLJNIWrapper()

  override def streamingApplicationPath: Option[String] = streamingServerAddress match {
    case Some(streamingServerAddress) =>
      Some(s"rtsp://${streamingServerAddress}/ClientVideo/")
    case None =>
      None
  }

  /* server address for streaming */
  def streamingServerAddress: Option[String]

  def preStart(workerID: Int) = {
    val isInitStreamSuccessful = m_jniWrapper.initStream(workerID)
    if (!isInitStreamSuccessful) {
      log.error("RSLDesktop Failure - cannot init stream in streaming library")
    }
  }

  def startStreaming(workerID: Int,
                     recordID: String, streamID: String,
                     streamPublisherName: String, streamPublisherPassword: String,
                     streamingListener: StreamingListener) = {
    // Either a set flag or a leftover Future counts as active, so the old loop is ended and
    // awaited before the new one starts.
    if (m_isStreaming.get || m_streamer.isDefined) {
      log.warning(s"already streaming report ${m_streamingRecordID.get()}")
      stopReport(workerID, m_streamingRecordID.get())
    }
    // The ID is set before the Future starts, because its loop exits as soon as this ID differs
    // from its own recordID.
    m_streamingRecordID.set(recordID)
    m_streamingListener = Some(streamingListener)
    m_jniWrapper.setVideoStreamingListener(streamingListener)

    m_isStreaming.set(true)
    m_streamer = Some(Future[Status] {
      // The loop ends when stopStreaming clears the flag, when a later start replaces the record
      // ID, or after a failed native start.
      while (m_isStreaming.get() && recordID == m_streamingRecordID.get()) {
        streamingLoop(workerID, recordID, streamID, streamPublisherName, streamPublisherPassword, streamingListener)
        Thread.sleep(500)
      }
      streamingListener.release()
      akka.actor.Status.Success(())
    })
  }

  private def streamingLoop(workerID: Int,
                            recordID: String, streamID: String,
                            streamPublisherName: String, streamPublisherPassword: String,
                            streamingListener: StreamingListener) = {
    streamingApplicationPath match {
      case Some(streamingApplicationPath) =>
        val streamingFullPath = s"${streamingApplicationPath}" + s"TRANSCODED_VIDEO_$streamID"
        log.debug(s"stream parameters - streamingFullPath: ${streamingFullPath} streamPublisherName: $streamPublisherName")
        val startRslStreamResult = m_jniWrapper.startRSLStream(workerID, streamingFullPath, streamPublisherName, streamPublisherPassword)
        // A failed start clears the flag, so the loop in startStreaming ends after this pass.
        if (!startRslStreamResult) {
          m_isStreaming.set(false)
          log.error("RSLDesktop Failure - failure in start RSL stream for recordID: " + recordID)
        }
      // A missing address leaves the flag set, so the loop keeps retrying every 500 ms until it is
      // stopped.
      case None =>
        log.warning("streaming server address is not init while starting stream")
    }
  }

  // stop report if it's running
  protected def stopReport(workerID: Int, recordID: String) = {
    // After any stop the ID is DEFAULT_RECORD_ID, so a later stopReport for the old ID does
    // nothing.
    if (recordID == m_streamingRecordID.get()) {
      stopStreaming(workerID)
    }
  }

  protected def stopStreaming(workerID: Int) = {
    m_isStreaming.set(false)
    val reportID = m_streamingRecordID.getAndSet(DEFAULT_RECORD_ID)
    m_jniWrapper.setVideoStreamingListener(null)
    m_streamingListener.foreach(_.release())
    val stopRslStreamResult = m_jniWrapper.stopRSLStream(workerID)
    if (!stopRslStreamResult) {
      log.error("RSLDesktop Failure - failure in stop RSL Stream")
    }
    m_streamer match {
      case Some(future) =>
        val duration = Duration(30, TimeUnit.SECONDS)
        // This blocks the caller for up to 30 seconds. Await.ready throws TimeoutException on
        // timeout, and in that case m_streamer stays set.
        Await.ready(future, duration)
        m_streamer = None
      case None =>
        log.warning("stopStreaming: no streamer when stop streaming")
    }
  }
}
