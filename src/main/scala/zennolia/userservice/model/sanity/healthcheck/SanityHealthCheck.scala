package zennolia.userservice.model.sanity.healthcheck

import akka.actor.{ActorRef, Props}
import awscala.dynamodbv2.DynamoDB
import zennolia.framework.model.sanity.healthcheck.{BaseSanityHealthCheck, SanityHealthChecker}
import zennolia.userservice.work.SanityHealthCheckWork
import slick.driver.MySQLDriver.backend.DatabaseDef

import scala.concurrent.ExecutionContextExecutor

/**
  * Actor that runs the service health checks.
  *
  * @param m_controller [[ActorRef]] that represents the controller.
  * @param m_db         [[DatabaseDef]] that represents the database.
  * @param m_dynamoDB   [[DynamoDB]] representing the DynamoDB.
  */
class SanityHealthCheck(m_controller: ActorRef, m_db: DatabaseDef, m_dynamoDB: DynamoDB)
  extends BaseSanityHealthCheck {

  // TAG (String): Tag used to identify logger per instance of this class.
  val m_logTag = "[services.SanityHealthCheckService]"

  // EXECUTION CONTEXT

  /**
    * [[ExecutionContextExecutor]] This is needed for scala futures.
    */
  override implicit val m_executionContext: ExecutionContextExecutor = context.system.dispatcher

  /**
    * [[LoggingAdapter]] This is needed for logging.
    */
  implicit val m_log = log

  // FUNCTIONS

  /**
    * Partial function for handling incoming messages.
    *
    * @return [[Receive]] A partial function for handling the incoming messages.
    */
  override def receive: Receive = {
    case work: SanityHealthCheckWork => {
      sanityHealthCheckWork(work)
    }
  }

  /**
    * Runs the MySQL health check and sends the result to the controller.
    *
    * @param sanityHealthCheckWork [[SanityHealthCheckWork]] with the details of work to be carried out.
    * @return [[Unit]] - nothing is returned.
    */
  def sanityHealthCheckWork(sanityHealthCheckWork: SanityHealthCheckWork): Unit = {
    log.debug(s"$m_logTag: starting SanityHealthCheckService....")
    val sanityHealthChecker: SanityHealthChecker = new SanityHealthChecker()
    sanityHealthChecker.addHealthCheckFuture(sanityHealthChecker.checkMySQL(m_db), "MySQL")

    sendResponse(sanityHealthCheckWork, sanityHealthChecker, m_controller)
  }
}

object SanityHealthCheck {
  /**
    * Creates the Props for this actor.
    *
    * @param controller [[ActorRef]] that represents the controller.
    * @return [[Props]] of this actor.
    */
  def props(controller: ActorRef, db: DatabaseDef, dynamoDB: DynamoDB): Props = Props(new SanityHealthCheck(controller, db, dynamoDB))
}
