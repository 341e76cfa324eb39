/*
 * Converts the at-least-once delivery actor's journal events and snapshot state to and from UTF-8
 * JSON bytes for Akka persistence. manifest tags each object with its class name, toBinary writes
 * JSON, and fromBinary uses the tag to pick how to rebuild. Works are rebuilt from their JSON text
 * through the injected factory, while deletions use spray-json formats from
 * PersistanceBaseProtocol. Unrecognised objects or tags throw.
 */
package zennolia.core.serializer

import java.nio.charset.StandardCharsets

import akka.serialization.SerializerWithStringManifest
import zennolia.core.actor.{AddWorkEvent, AtLeastOnceDeliveryPersistanceActorState, DeleteWorkEvent}
import zennolia.core.protocol.{PersistanceWorkFactory, PersistanceBaseProtocol}
import zennolia.core.work.AtLeastOnceDeliveryPersistanceWork
import spray.json.DefaultJsonProtocol._
import spray.json.{DeserializationException, enrichAny, enrichString}

/**
 * identifier is the number Akka stores with each payload to find this serializer again, so it must
 * differ from every other registered serializer.
 */
class AtLeastOnceDeliveryEventsSerializer[T <: AtLeastOnceDeliveryPersistanceWork](override val identifier: Int,
                                                                                 m_persistanceWorkFactory: PersistanceWorkFactory[T]) extends SerializerWithStringManifest {

  import PersistanceBaseProtocol._

  import scala.collection.immutable

  val UTF_8: String = StandardCharsets.UTF_8.name()

  /**
   * Manifests are full class names, so renaming or moving these classes stops stored events from
   * matching.
   */
  val ADD_WORK_EVENT_MANIFEST: String = classOf[AddWorkEvent].getName
  val DELETE_WORK_EVENT_MANIFEST: String = classOf[DeleteWorkEvent].getName
  val ACTOR_STATE_MANIFEST: String = classOf[AtLeastOnceDeliveryPersistanceActorState].getName

  override def manifest(typeHint: AnyRef): String = typeHint match {
    case _: AddWorkEvent =>
      ADD_WORK_EVENT_MANIFEST
    case _: DeleteWorkEvent =>
      DELETE_WORK_EVENT_MANIFEST
    case _: AtLeastOnceDeliveryPersistanceActorState =>
      ACTOR_STATE_MANIFEST
    case _ =>
      throw new DeserializationException(s"Unable to handle typeHint: $typeHint")
  }

  override def fromBinary(bytes: Array[Byte], manifest: String): AnyRef = {
    val stringBytes = new String(bytes, UTF_8)
    manifest match {
      // Uppercase names make these patterns compare by equality with the vals instead of binding
      // new variables.
      case ADD_WORK_EVENT_MANIFEST =>
        val persistanceWork = m_persistanceWorkFactory.getPersistanceWork(stringBytes)
        AddWorkEvent(persistanceWork)
      case DELETE_WORK_EVENT_MANIFEST =>
        stringBytes.parseJson.convertTo[DeleteWorkEvent]
      case ACTOR_STATE_MANIFEST =>
        // each queued work is stored as its own JSON string
        val waitingSeqJsValue = stringBytes.parseJson.convertTo[Seq[String]]
        val waitingSeqPersistanceWork = waitingSeqJsValue.map(m_persistanceWorkFactory.getPersistanceWork)
        // Stored order is kept, so the first array element becomes the queue head.
        val waitingQueue = immutable.Queue(waitingSeqPersistanceWork: _*)
        AtLeastOnceDeliveryPersistanceActorState(waitingQueue)
      case _ =>
        throw new DeserializationException(s"Unable to handle manifest: $manifest")
    }
  }

  override def toBinary(event: AnyRef): Array[Byte] = event match {
    case addWorkEvent: AddWorkEvent =>
      // Only the work's JSON is written, with no wrapper, matching the factory call in fromBinary.
      addWorkEvent.atLeastOnceDeliveryPersistanceWork.toJson.compactPrint.toString.getBytes(UTF_8)
    case deleteWorkEvent: DeleteWorkEvent =>
      deleteWorkEvent.toJson.compactPrint.toString.getBytes(UTF_8)
    case state: AtLeastOnceDeliveryPersistanceActorState =>
      val waitingQueue = state.waitingQueue
      // Each work becomes a JSON string nested in an outer array, for example ["{...}","{...}"],
      // with the head first.
      waitingQueue.toSeq.map(work => work.toJson.compactPrint).toJson.toString().getBytes(UTF_8)
    case _ =>
      throw new IllegalStateException(s"Cannot serialize: ${event.getClass.getName}")
  }

}
