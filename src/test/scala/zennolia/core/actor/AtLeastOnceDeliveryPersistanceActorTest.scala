/*
 * Tests the persistent at-least-once delivery actor against a LevelDB journal and a local snapshot
 * store in a temporary directory. QueuedWork round-trips through QueuedWorkFactory and the
 * serializer with id 7001, which the configuration binds to the add and delete events and to the
 * state. Each start call shuts down the previous actor system and opens a new one on the same
 * storage, so a restart recovers what was persisted. A recipient probe confirms works according to
 * a predicate, and the tests check delivery order, survival across a restart and recovery from a
 * snapshot.
 */
package zennolia.core.actor

import java.nio.file.{Files, Path}

import akka.actor.{ActorRef, ActorSystem, ExtendedActorSystem, Props, Status}
import akka.testkit.TestProbe
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.{After, Test}
import spray.json._
import zennolia.core.protocol.{PersistanceBaseProtocol, PersistanceWorkFactory}
import zennolia.core.serializer.AtLeastOnceDeliveryEventsSerializer
import zennolia.core.utils.ExponentialRetransmissionStrategy
import zennolia.core.work.AtLeastOnceDeliveryPersistanceWork

import scala.concurrent.Await
import scala.concurrent.duration._

case class QueuedWork(messageID: String) extends AtLeastOnceDeliveryPersistanceWork {
  override def getWorkAsJson(): JsValue = JsObject("messageID" -> JsString(messageID))
  override def getWorkType(): JsValue = JsString("queued")
}

object QueuedWorkFactory extends PersistanceWorkFactory[QueuedWork] {
  override def getPersistanceWork(json: String): QueuedWork = {
    val fields = json.parseJson.asJsObject.fields
    // The type tag is checked first, so JSON written for a different kind of work makes the read
    // fail.
    assertEquals(JsString("queued"), fields(PersistanceBaseProtocol.WORK_TYPE))
    QueuedWork(fields(PersistanceBaseProtocol.WORK).asJsObject.fields("messageID").asInstanceOf[JsString].value)
  }
}

/**
  * Akka builds a serializer from the system, so the caller's subclass is what the configuration binds.
  */
class QueuedWorkSerializer(system: ExtendedActorSystem)
  extends AtLeastOnceDeliveryEventsSerializer[QueuedWork](7001, QueuedWorkFactory)

class QueuedWorkDelivery(recipient: ActorRef) extends AtLeastOnceDeliveryPersistanceActor("queued-work-delivery", 50,
  new ExponentialRetransmissionStrategy(200.millis, 400.millis)) {
  /**
   * Every work is forwarded to the probe, and the confirmation comes back to the delivery actor
   * from the probe's auto pilot.
   */
  override def businessLogic: PartialFunction[AtLeastOnceDeliveryPersistanceWork, Unit] = { case work => recipient ! work }
}

class AtLeastOnceDeliveryPersistanceActorTest {

  val storage: Path = Files.createTempDirectory("persistence")

  /**
   * The config is a def so each new system parses it afresh, while the temporary storage path
   * stays the same across restarts.
   */
  def config = ConfigFactory.parseString(
    s"""akka.persistence.journal.plugin = "akka.persistence.journal.leveldb"
       |akka.persistence.journal.leveldb.dir = "$storage/journal"
       |akka.persistence.journal.leveldb.native = off
       |akka.persistence.snapshot-store.plugin = "akka.persistence.snapshot-store.local"
       |akka.persistence.snapshot-store.local.dir = "$storage/snapshots"
       |akka.actor.serializers.queued-work = "zennolia.core.actor.QueuedWorkSerializer"
       |akka.actor.serialization-bindings {
       |  "zennolia.core.actor.AddWorkEvent" = queued-work
       |  "zennolia.core.actor.DeleteWorkEvent" = queued-work
       |  "zennolia.core.actor.AtLeastOnceDeliveryPersistanceActorState" = queued-work
       |}""".stripMargin)

  var systems: List[ActorSystem] = Nil

  @After def stop(): Unit = systems.foreach(system => Await.result(system.terminate(), 30.seconds))

  /**
    * Starts the delivery actor in a new actor system over the same storage; the recipient confirms
    * the works for which `confirm` holds.
    */
  def start(confirm: String => Boolean): (ActorRef, TestProbe) = {
    // Only the newest system is terminated, and the list keeps every system so that @After can
    // terminate them all.
    systems.headOption.foreach(system => Await.result(system.terminate(), 30.seconds))
    implicit val system = ActorSystem("persistence-test", config)
    systems = system :: systems
    val recipient = TestProbe()
    val delivery = system.actorOf(Props(new QueuedWorkDelivery(recipient.ref)))
    recipient.setAutoPilot(new akka.testkit.TestActor.AutoPilot {
      def run(sender: ActorRef, message: Any) = {
        // Only the works for which confirm holds are answered with Status.Success; the others get
        // no reply and so stay queued and are resent.
        message match { case work: QueuedWork if confirm(work.messageID) => sender ! Status.Success(work) case _ => }
        this
      }
    })
    (delivery, recipient)
  }

  /**
    * The works the recipient gets until none comes for a while, each once, in the order of their
    * first delivery (a work may come again until its confirmation arrives).
    */
  def received(recipient: TestProbe): Seq[String] =
    // Collection stops after 1.5 s without a message or after 20 s in all, and distinct removes
    // the resends.
    recipient.receiveWhile(20.seconds, 1500.millis) { case QueuedWork(id) => id }.distinct

  @Test def worksAreDeliveredInOrderEachUntilConfirmed(): Unit = {
    // The predicate closes over this var, so setting it to true later changes the auto pilot's
    // answers while the test runs.
    var recipientUp = false
    val (delivery, recipient) = start(_ => recipientUp)
    Seq("w1", "w2", "w3").foreach(id => delivery ! QueuedWork(id))
    // While w1 is unconfirmed it is sent twice and w2 is never sent, because only the head of the
    // queue is delivered.
    assertEquals(Seq("w1", "w1"), (1 to 2).map(_ => recipient.expectMsgType[QueuedWork](2.seconds).messageID))

    recipientUp = true
    assertEquals(Seq("w1", "w2", "w3"), received(recipient))
  }

  @Test def unconfirmedWorksSurviveARestart(): Unit = {
    val (delivery, recipient) = start(_ == "w1")
    Seq("w1", "w2", "w3").foreach(id => delivery ! QueuedWork(id))
    recipient.expectMsg(QueuedWork("w1"))
    // Confirming w1 deletes it from the queue, which makes w2 the next work sent.
    recipient.expectMsg(2.seconds, QueuedWork("w2"))

    val (_, recipientAfterRestart) = start(_ => true)
    // After the restart the deleted w1 stays gone, and w2 and w3 are recovered in their original
    // order.
    assertEquals(Seq("w2", "w3"), received(recipientAfterRestart))
  }

  @Test def aSnapshotAfterThirtyEventsRecoversTheQueue(): Unit = {
    val (delivery, recipient) = start(_ => false)
    // Zero-padding gives w01 to w30, so the ids compare and sort in the order they were sent.
    val ids = (1 to 30).map(i => f"w$i%02d")
    ids.foreach(id => delivery ! QueuedWork(id))
    recipient.expectMsg(QueuedWork("w01"))
    val deadline = 10.seconds.fromNow
    def snapshots = Option(storage.resolve("snapshots").toFile.list()).map(_.toSeq).getOrElse(Nil)
    // The test polls up to 10 s for the snapshot directory to get a file, since the snapshot is
    // written asynchronously.
    while (snapshots.isEmpty && deadline.hasTimeLeft()) Thread.sleep(100)
    assertEquals(1, snapshots.size)

    val (_, recipientAfterRestart) = start(_ => true)
    // All thirty works, none of them confirmed, come back in order after recovery from the
    // snapshot.
    assertEquals(ids, received(recipientAfterRestart))
  }
}
