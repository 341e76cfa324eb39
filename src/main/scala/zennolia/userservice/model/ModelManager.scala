/*
 * An actor that, while being constructed, opens a MySQL database over a Hikari driver data source
 * and checks that a connection works. It also gets a DynamoDB handle for the configured region.
 * Both handles are passed to two child actors. At runtime it only forwards work: CPEWork goes to
 * the CPE worker and SanityHealthCheckWork goes to the health-check actor.
 */
package zennolia.userservice.model

import java.util.Properties

import akka.actor.{ActorRef, Props}
import com.zaxxer.hikari.util.DriverDataSource
import zennolia.core.actor.Actor
import zennolia.framework.model.db.DynamoDBFactory
import zennolia.userservice.configuration.{ConstSettings, Settings}
import zennolia.userservice.model.cpe.CPEWorker
import zennolia.userservice.model.sanity.healthcheck.SanityHealthCheck
import zennolia.userservice.work.{CPEWork, SanityHealthCheckWork}
import slick.driver.MySQLDriver

object ModelManager {
	def props(controller: ActorRef): Props = Props(new ModelManager(controller))
}

class ModelManager(m_controller: ActorRef) extends Actor {

	val m_settings = Settings(context.system)

	val m_driverDataSourceHikariCP = new DriverDataSource(
		m_settings.DB_URL, m_settings.DB_DRIVER, new Properties, m_settings.DB_USER, m_settings.DB_PASSWORD)

	/**
	 * The Slick AsyncExecutor uses DB_NUMBER_OF_CONNECTIONS threads and queues at most 1000
	 * pending actions.
	 */
	val m_db = MySQLDriver.api.Database.forDataSource(m_driverDataSourceHikariCP,
		MySQLDriver.api.AsyncExecutor("user-service-slick-async-executor", m_settings.DB_NUMBER_OF_CONNECTIONS, 1000))

	// Opens a session once to verify the database connection on start
	private val session = m_db.createSession()

	// force() makes the session actually connect, so bad credentials or an unreachable URL throw
	// here and the actor fails at creation. The finally block closes the session whether or not
	// the check succeeds.
	try {
		session.force()
	} finally {
		session.close()
	}

	val m_dynamoDB = DynamoDBFactory at (ConstSettings.AWS_REGION)

	/**
	 * The CPE worker gets this actor's own reference in addition to the controller; the
	 * health-check actor gets only the controller.
	 */
	val m_cpeWorker = context actorOf CPEWorker.props(self, m_controller, m_db, m_dynamoDB)

	val m_sanityHealthCheck = context actorOf SanityHealthCheck.props(m_controller, m_db, m_dynamoDB)

	override def receive = {
		case work: CPEWork => m_cpeWorker ! work
		case work: SanityHealthCheckWork => m_sanityHealthCheck ! work
	}
}
