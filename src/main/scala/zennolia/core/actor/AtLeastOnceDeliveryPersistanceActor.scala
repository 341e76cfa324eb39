package zennolia.core.actor

import akka.actor.{Cancellable, Status}
import akka.persistence.{DeleteMessagesSuccess, RecoveryCompleted, SaveSnapshotFailure, SaveSnapshotSuccess, SnapshotOffer}
import org.joda.time.DateTime
import zennolia.core.configuration.CoreSettingsConsts
import zennolia.core.utils.{ExponentialRetransmissionStrategy, RetransmissionStrategy}
import zennolia.core.work.AtLeastOnceDeliveryPersistanceWork

import scala.concurrent.duration._

/**
  * Event for representing Add work item to AtLeastOnceDeliveryPersistanceActorState.
  *
  * @param atLeastOnceDeliveryPersistanceWork The work
  */
case class AddWorkEvent(atLeastOnceDeliveryPersistanceWork: AtLeastOnceDeliveryPersistanceWork)

/**
  * Event for representing Delete work item by id from AtLeastOnceDeliveryPersistanceActorState.
  *
  * @param messageID The message id
  */
case class DeleteWorkEvent(messageID: String)

/**
  * Persistent actor for handling reliable work delivery.
  *
  * @param persistenceId                The persistence id for store the persistence (must be uniqe for each persistence actor)
  * @param m_workingIntervalMillis      The working interval in milli-seconds between each item message delivery.
  * @param m_retransmissionStrategy     The delivery retransmission strategy
  */
abstract class AtLeastOnceDeliveryPersistanceActor(override val persistenceId: String, m_workingIntervalMillis: Long,

                                                    val m_retransmissionStrategy: RetransmissionStrategy
																										= AtLeastOnceDeliveryPersistanceActor
  .getDefaultRetransmissionStrategy()) extends PersistentActor {

  implicit val m_executionContext = context.dispatcher

  val RESEND_INTERVAL = m_workingIntervalMillis millis

  val SNAPSHOT_INTERVAL = CoreSettingsConsts.DEFAULT_PERSISTANCE_ACTOR_SNAPSHOT_INTERVAL

  // Worker
  var m_scheduler: Option[Cancellable] = None

  // The actor state
  var m_state = AtLeastOnceDeliveryPersistanceActorState()

  // The next scheduled message delivery time
  var m_currentResendTimeMillis: Long = _

  override def preRestart(reason: Throwable, message: Option[Any]) {
    m_retransmissionStrategy.reset()
    // Akka's preRestart calls postStop, which cancels the scheduler that preStart starts again
    super.preRestart(reason, message)
  }

  /**
   * Ticks only trigger a time check, so the working interval sets how finely the resend time is
   * honored.
   */
  override def preStart() = {
    // Start working
    m_scheduler = Some(context.system.scheduler.schedule(RESEND_INTERVAL, RESEND_INTERVAL, self, ResendMessages()))
  }

  override def postStop() = {
    // Stop working
    m_scheduler.foreach((cancellable: Cancellable) => cancellable.cancel())
  }

  def updateState(addWorkEvent: AddWorkEvent): Unit = {
    m_state = m_state.add(addWorkEvent)
  }

  def updateState(deleteWorkEvent: DeleteWorkEvent): Unit = {
    m_state = m_state.delete(deleteWorkEvent)
  }

  override def receiveRecover: Receive = {
    // The snapshot replaces the state; events saved after it are then replayed on top.
    case SnapshotOffer(_, snapshot: AtLeastOnceDeliveryPersistanceActorState) => m_state = snapshot
    case evt: AddWorkEvent => updateState(evt)
    case evt: DeleteWorkEvent => updateState(evt)
    case RecoveryCompleted =>
      log.info("RecoveryCompleted")

  }

  /**
    * The business logic to apply on the active actor item.
    */
  def businessLogic: PartialFunction[AtLeastOnceDeliveryPersistanceWork, Unit]

  override def receiveCommand: Receive = {
    // Journal events up to the snapshot's sequence number are deleted, so recovery starts from the
    // snapshot plus later events.
    case SaveSnapshotSuccess(metadata: akka.persistence.SnapshotMetadata) => deleteMessages(metadata.sequenceNr)
    case saveSnapshotFailure: SaveSnapshotFailure => log.debug(s"saveSnapshotFailure : $saveSnapshotFailure")
    case deleteMessagesSuccess: DeleteMessagesSuccess => log.debug(s"DeleteMessagesSuccess ${deleteMessagesSuccess.toSequenceNr}")
    case ResendMessages() => resendMessages()
    case atLeastOnceDeliveryPersistanceWork: AtLeastOnceDeliveryPersistanceWork =>
      handleWork(atLeastOnceDeliveryPersistanceWork)
    case Status.Success(atLeastOnceDeliveryPersistanceWork: AtLeastOnceDeliveryPersistanceWork) =>
      handleWorkSuccess(atLeastOnceDeliveryPersistanceWork, atLeastOnceDeliveryPersistanceWork.messageID)
    case Status.Failure(ex: AtLeastOnceDeliveryPersistanceWork) =>
  }

  /**
    * Handle work item message.
    *
    * @param atLeastOnceDeliveryPersistanceWork - the work
    */
  def handleWork(atLeastOnceDeliveryPersistanceWork: AtLeastOnceDeliveryPersistanceWork): Unit = {
    // Create add event
    persist(AddWorkEvent(atLeastOnceDeliveryPersistanceWork)) { event => {

      // If there is no working item start to work on new item
      if (m_state.getWorkingItem.isEmpty) {
        // The working item is checked before this event is applied, so a new item is dispatched at
        // once only when nothing is in progress; otherwise it waits until earlier items are
        // deleted and the resend tick reaches it.
        businessLogic(event.atLeastOnceDeliveryPersistanceWork)
      }

      // Update state
      updateState(event)
      // Called after updateState so a snapshot taken here already contains this event.
      checkAndSaveIfSaveSnapshotNeeded()
    }
    }
  }

  /**
    * Handle work successfully finished.
    *
    * @param atLeastOnceDeliveryPersistanceWork - the work
    * @param messageID                          - the message id
    */
  def handleWorkSuccess(atLeastOnceDeliveryPersistanceWork: AtLeastOnceDeliveryPersistanceWork,
    messageID: String): Unit = {
    // That working item that finished.
    m_state.getWorkingItem match {
      // Only a success for the current working item deletes it; a success for any other id is
      // logged and ignored.
      case Some(workingItem) if workingItem.messageID == messageID =>
        persist(DeleteWorkEvent(messageID)) { event => {

          // Handle event
          updateState(event)

          // Reset retransmission strategy
          m_retransmissionStrategy.reset()

          // Set current resend time
          m_currentResendTimeMillis = DateTime.now().getMillis

          // The resend time was just set to now and the strategy reset, so this message dispatches
          // the next item at once with the initial delay.
          checkAndSaveIfSaveSnapshotNeeded()
          // Resend new message without waiting for schedule
          self ! ResendMessages()
        }
        }
      case _ =>
        log.warning(s"AtLeastOnceDeliveryPersistanceActorState with no match working item when get Work " +
                      s"Success $m_state")
    }
  }

  /**
    * Resend previous failed messages.
    */
  def resendMessages(): Unit = {
    // Time to send work item message
    if (m_currentResendTimeMillis <= DateTime.now().getMillis) {

      // m_currentResendTimeMillis starts at 0, so the first tick after start passes the time
      // check.
      m_state.getWorkingItem match {
        case Some(workingItem) =>
          // The next resend is now plus the strategy delay; the default strategy is built with 1
          // second and 20 minutes.
          businessLogic(workingItem)

          // Set new resend time according to RetransmissionStrategy
          m_currentResendTimeMillis = DateTime.now().getMillis + m_retransmissionStrategy.getNext().toMillis
        case None =>
        // No item to resend
      }
    }
  }

  def checkAndSaveIfSaveSnapshotNeeded() = {
    // Runs after each persisted event, and each event raises lastSequenceNr by one, so every
    // multiple is hit; with an interval of 100, snapshots are saved at 100, 200 and so on. Zero is
    // excluded because no event exists yet.
    if (lastSequenceNr % SNAPSHOT_INTERVAL == 0 && lastSequenceNr != 0) {
      saveSnapshot(m_state)
    }
  }
}

object AtLeastOnceDeliveryPersistanceActor {

  val EXPONENTIAL_RETRANSMISSION_STRATEGY_DEFAULT_START_TIME: FiniteDuration = 1 seconds
  val EXPONENTIAL_RETRANSMISSION_STRATEGY_DEFAULT_MAX_TIME: FiniteDuration = 20 minute

  def getDefaultRetransmissionStrategy(): RetransmissionStrategy = {
    new ExponentialRetransmissionStrategy(EXPONENTIAL_RETRANSMISSION_STRATEGY_DEFAULT_START_TIME,
                                       EXPONENTIAL_RETRANSMISSION_STRATEGY_DEFAULT_MAX_TIME)
  }
}
