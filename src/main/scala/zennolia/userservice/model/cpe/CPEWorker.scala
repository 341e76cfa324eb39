package zennolia.userservice.model.cpe

import akka.actor.{ActorRef, Props}
import awscala.dynamodbv2.DynamoDB
import zennolia.core.actor.Actor
import zennolia.userservice.model.user.CPEUserManagement
import zennolia.userservice.work.{CPELoginWork, UpdateUserDetailsWork}
import slick.driver.MySQLDriver.backend.DatabaseDef

object CPEWorker
{
    def props(modelManager: ActorRef, controller: ActorRef, db: DatabaseDef, dynamoDB: DynamoDB): Props =
    {
        Props(new CPEWorker(modelManager, controller, db, dynamoDB))
    }
}

class CPEWorker(m_modelManager: ActorRef, m_controller: ActorRef, m_db: DatabaseDef, m_dynamoDB: DynamoDB) extends Actor
{
    /**
     * One CPEUserManagement child is created per worker, and every CPELoginWork and
     * UpdateUserDetailsWork it receives is forwarded to that child.
     */
    val m_cpeUserManagement = context.actorOf(CPEUserManagement.props(m_modelManager, m_controller, m_db, m_dynamoDB))

    override def receive: Receive =
    {
        // Any other message falls through as unhandled.
        case work: CPELoginWork => cpeLoginWork(work)
        case work: UpdateUserDetailsWork => m_cpeUserManagement ! work
    }

    def cpeLoginWork(cpeLoginWork: CPELoginWork)
    {
        m_cpeUserManagement ! cpeLoginWork
    }
}
