/*
 * Boots the user service: loads configuration, merges in the core settings, and starts the actor
 * system. Before the controller actor is created it runs three database upgrade routines in
 * sequence, so the controller never starts against a schema that has not been upgraded. Settings
 * are read from the actor system, so the system must exist before anything else.
 */
package zennolia.userservice.main

import akka.actor.{ActorSystem, Props}
import akka.event.Logging
import com.typesafe.config.ConfigFactory
import zennolia.core.configuration.CoreConfig
import zennolia.framework.model.db.DynamoDBUpgradeRoutine
import zennolia.userservice.configuration.{ConstSettings, GlobalSettings, Settings}
import zennolia.userservice.controller.Controller
import zennolia.userservice.model.db.{DBUpgradeRoutine, UserServiceDynamoDBUpgradeRoutine}

object Main extends App {

	val config = ConfigFactory.load()

	val configWithCoreConfig = CoreConfig updateConfiguration config

	val system = ActorSystem("user-service-actor-system", configWithCoreConfig)

	// Any termination of the actor system exits the whole process with status -1, so the JVM never
	// keeps running without its actors.
	system.registerOnTermination {
		System.err.println("ActorSystem is terminated. Shutting down the whole system")
		System.exit(-1)
	}

	val m_settings = Settings(system)

	val log = Logging(system.eventStream, "Main")

	// Database up-down-gradation routine on start
	new DBUpgradeRoutine(m_settings).run()
	// Both DynamoDB routines use the same region and stack name.
	DynamoDBUpgradeRoutine.run(ConstSettings.AWS_REGION, GlobalSettings.STACK.get.toString)
	UserServiceDynamoDBUpgradeRoutine run(ConstSettings.AWS_REGION, GlobalSettings.STACK.get.toString)
	// Finished Database up-down-gradation routine

	log.info(s"Settings: $m_settings")

	log.info(s"AWS Region in ConstSetting ${ConstSettings.AWS_REGION}")

	val m_controller = system.actorOf(Props[Controller], "user-service-controller")
}
