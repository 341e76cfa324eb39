/*
 * Stand-in for the error tracker's item endpoint (POST /api/1/item/), which can't be had here.
 * It accepts the items that rollbar-java posts (RollbarClient, through MonitoringLogs) and records
 * each as one JSON line - level, message, exception, description and the custom data - in a file
 * a user can read, and prints it. Start: rollbar.standin.RollbarItemStandIn <port> <record file>.
 */
package rollbar.standin

import java.io.{File, FileWriter}
import java.util.UUID

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.model.{ContentTypes, HttpEntity}
import akka.http.scaladsl.server.Directives._
import akka.stream.ActorMaterializer
import com.typesafe.config.ConfigFactory
import spray.json._

import scala.concurrent.Await
import scala.concurrent.duration._

class RollbarItemStandIn(port: Int, recordFile: File) {

  implicit val system: ActorSystem = ActorSystem("rollbar-stand-in", ConfigFactory.parseString("akka.loglevel = WARNING"))
  implicit val materializer: ActorMaterializer = ActorMaterializer()

  val route = post {
    path("api" / "1" / "item" ~ Slash.?) {
      entity(as[String]) { body =>
        record(body.parseJson.asJsObject.fields("data").asJsObject)
        complete(HttpEntity(ContentTypes.`application/json`,
          JsObject("err" -> JsNumber(0), "result" -> JsObject("uuid" -> JsString(UUID.randomUUID().toString))).compactPrint))
      }
    }
  }

  val binding: Http.ServerBinding = Await.result(Http().bindAndHandle(route, "localhost", port), 30.seconds)

  /**
    * The item's body holds either a message or a trace (or a chain of traces) with its exception.
    */
  def record(data: JsObject): Unit = synchronized {
    val body = data.fields("body").asJsObject.fields
    val trace = body.get("trace").orElse(body.get("trace_chain").map(_.asInstanceOf[JsArray].elements.head))
    val exception = trace.flatMap(_.asJsObject.fields.get("exception")).map(_.asJsObject.fields)
    val item = JsObject(
      "level" -> data.fields.getOrElse("level", JsNull),
      "message" -> body.get("message").flatMap(_.asJsObject.fields.get("body")).getOrElse(JsNull),
      "exception" -> exception.map(e => JsString(s"${text(e.get("class"))}: ${text(e.get("message"))}")).getOrElse(JsNull),
      "description" -> exception.flatMap(_.get("description")).getOrElse(JsNull),
      "custom" -> data.fields.getOrElse("custom", JsObject())
    ).compactPrint
    println(item)
    val writer = new FileWriter(recordFile, true)
    try writer.write(item + "\n") finally writer.close()
  }

  def text(value: Option[JsValue]): String = value.collect { case JsString(string) => string }.getOrElse("")

  def stop(): Unit = Await.result(system.terminate(), 30.seconds)
}

object RollbarItemStandIn {
  def main(args: Array[String]): Unit = {
    new RollbarItemStandIn(args(0).toInt, new File(args(1)))
    println(s"Rollbar stand-in on http://localhost:${args(0)}/api/1/item/, recording to ${args(1)}")
  }
}
