/*
 * Actor base that starts the native streaming library during construction, sized by the worker
 * count a subclass supplies, and logs a failed start.
 */
package zennolia.core.streaming

import zennolia.core.actor.Actor
import zennolia.core.jni.RSLJNIWrapper

abstract class StreamingService extends Actor {

  def getNumberOfStreamingWorkers(): Int

  def initStreamingLibrary() = {
    val isStreamingLibraryValid = RSLJNIWrapper.nativeInit(getNumberOfStreamingWorkers())
    if (!isStreamingLibraryValid) {
      log.error("got error in native init of streaming library")
    }
  }

  // init streaming
  initStreamingLibrary()

}
