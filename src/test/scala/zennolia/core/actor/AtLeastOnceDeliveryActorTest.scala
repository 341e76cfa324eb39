/*
 * Tests the at-least-once delivery actor and its helpers with Akka TestProbes. The tests cover a
 * confirmed delivery, resends until the retries run out, an immediate failure when the recipient
 * sends an AtLeastOnceDeliveryException, and a failure reported to a response actor supplied
 * later. They also check that TempActorHolder relays a single message and how the exponential
 * retransmission strategy moves from its start value to its cap.
 */
package zennolia.core.actor

import akka.actor.{ActorRef, ActorSystem, Status}
import akka.testkit.TestProbe
import org.junit.Assert._
import org.junit.{After, Test}
import zennolia.core.api.core.AtLeastOnceDeliveryException
import zennolia.core.utils.ExponentialRetransmissionStrategy
import zennolia.core.work.AtLeastOnceDeliveryWork

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.util.Try

case class DeliveryWork(messageID: String, atLeastOnceDeliveryActor: ActorRef, override val responseActor: Option[ActorRef])
  extends AtLeastOnceDeliveryWork

class AtLeastOnceDeliveryActorTest {

  implicit val system = ActorSystem("delivery-test")

  @After def stop(): Unit = Await.result(system.terminate(), 30.seconds)

  /**
   * Wires a recipient probe and a response probe around a fresh delivery actor, with the 200
   * passed straight through, and makes one work that names this actor and reports to the response
   * probe.
   */
  def setUp(retries: Int) = {
    val (recipient, response) = (TestProbe(), TestProbe())
    val delivery = system.actorOf(AtLeastOnceDeliveryActor.props(recipient.ref, 200, retries))
    (recipient, response, delivery, DeliveryWork("message-1", delivery, Some(response.ref)))
  }

  @Test def aConfirmedWorkArrivesOnce(): Unit = {
    val (recipient, response, delivery, work) = setUp(retries = 3)
    delivery ! work
    recipient.expectMsg(work)
    recipient.reply(Status.Success(work))
    response.expectMsg(Status.Success(work))
    // The 2.5 s of silence shows that a confirmed work is not resent.
    recipient.expectNoMsg(2500.millis)
  }

  @Test def anUnconfirmedWorkIsResentUntilTheRetriesRunOut(): Unit = {
    val (recipient, response, delivery, work) = setUp(retries = 2)
    delivery ! work
    (0 to 2).foreach(_ => recipient.expectMsg(3.seconds, work))
    // After the last resend the work itself comes back to the response actor as a Status.Failure.
    response.expectMsg(5.seconds, Status.Failure(work))
    recipient.expectNoMsg(1500.millis)
  }

  @Test def aDeliveryErrorFailsAtOnce(): Unit = {
    val (recipient, response, delivery, work) = setUp(retries = 3)
    delivery ! work
    recipient.expectMsg(work)
    val innerCause = new Exception("rejected")
    recipient.reply(Status.Failure(work.initCause(AtLeastOnceDeliveryException(cause = innerCause))))
    // The response carries the inner exception as the work's cause, not the
    // AtLeastOnceDeliveryException that wrapped it.
    response.expectMsgPF() { case Status.Failure(failed: DeliveryWork) => assertSame(innerCause, failed.getCause) }
    recipient.expectNoMsg(2500.millis)

    // another failure keeps the work for a resend, and HandleFailureWithResponseActor reports elsewhere
    val otherResponse = TestProbe()
    val otherWork = DeliveryWork("message-2", delivery, None)
    delivery ! otherWork
    recipient.expectMsg(otherWork)
    // A failure that is not wrapped in AtLeastOnceDeliveryException does not end the delivery, so
    // the work comes again within 3 s.
    recipient.reply(Status.Failure(otherWork.initCause(new Exception("busy"))))
    recipient.expectMsg(3.seconds, otherWork)
    otherWork.initCause(AtLeastOnceDeliveryException())
    // The work has no response actor of its own, so this message gives the failure somewhere to
    // go.
    delivery ! HandleFailureWithResponseActor(otherWork, otherResponse.ref)
    otherResponse.expectMsg(Status.Failure(otherWork))
  }

  @Test def tempActorHolderRelaysOneMessage(): Unit = {
    val target = TestProbe()
    val holder = system.actorOf(TempActorHolder.props(target.ref))
    target.watch(holder)
    holder ! "first"
    holder ! "second"
    target.expectMsg("first")
    // The holder stops after the first message, so "second" is never relayed.
    target.expectTerminated(holder)
  }

  @Test def retransmissionDoublesUpToTheMaximum(): Unit = {
    val strategy = new ExponentialRetransmissionStrategy(1.second, 10.seconds)
    // Each call doubles the delay and caps it at the maximum: 1, 2, 4, 8, then 16 is capped to 10,
    // and 10 again.
    assertEquals(Seq(1, 2, 4, 8, 10, 10).map(_.seconds), (1 to 6).map(_ => strategy.getNext()))
    assertEquals(10.seconds, strategy.peekNext())
    // A start value above the maximum is clamped, so a 2 s start with a 1 s cap gives 1 s.
    assertEquals(1.second, new ExponentialRetransmissionStrategy(2.seconds, 1.second).peekNext())
    strategy.reset()
    assertEquals(1.second, strategy.peekNext())
    assertEquals(1.second, strategy.getNext())
    // A zero start or a negative maximum is rejected when the strategy is built.
    assertTrue(Try(new ExponentialRetransmissionStrategy(Duration.Zero, 1.second)).isFailure)
    assertTrue(Try(new ExponentialRetransmissionStrategy(1.second, -1.second)).isFailure)
  }
}
