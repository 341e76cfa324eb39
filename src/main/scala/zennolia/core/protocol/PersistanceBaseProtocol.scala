package zennolia.core.protocol

import zennolia.core.actor.DeleteWorkEvent
import zennolia.core.work.AtLeastOnceDeliveryPersistanceWork
import spray.json._

object PersistanceBaseProtocol {
  import DefaultJsonProtocol.{jsonFormat1, StringJsonFormat}

  val WORK_TYPE = "workType"
  val WORK = "work"

  implicit val DeleteWorkEventFormat: RootJsonFormat[DeleteWorkEvent] = jsonFormat1(DeleteWorkEvent)

  /**
    * A work is written with its type beside its data, so that a factory can tell which work to build.
    */
  implicit object AtLeastOnceDeliveryPersistanceWorkWriter extends RootJsonWriter[AtLeastOnceDeliveryPersistanceWork] {
    override def write(work: AtLeastOnceDeliveryPersistanceWork): JsValue =
      JsObject(WORK_TYPE -> work.getWorkType(), WORK -> work.getWorkAsJson())
  }
}
