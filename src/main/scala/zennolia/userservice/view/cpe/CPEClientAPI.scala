package zennolia.userservice.view.cpe

import akka.actor.{ActorRef, Props, Status}
import zennolia.core.actor.Actor
import zennolia.core.api.server.ErrorCodes
import zennolia.core.security.APITokenPolicyAdvanced
import zennolia.userservice.configuration.Settings
import zennolia.userservice.errors.UserServiceException
import zennolia.userservice.work.{CPELoginWork, CPEWork, UpdateUserDetailsWork}

object CPEClientAPI {

	def props(controller: ActorRef, viewManager: ActorRef) =
		Props(new CPEClientAPI(controller, viewManager))

}

class CPEClientAPI(m_controller: ActorRef, m_viewManager: ActorRef) extends Actor {

	val m_settings = Settings(context.system)
	/**
	 * One policy per actor, keyed from settings at construction.
	 */
	val m_apiTokenPolicy = new APITokenPolicyAdvanced(m_settings.API_TOKEN_POLICY_CNC_KEY)

	/* Receive incoming messages */
	override def receive = {
		// A work message whose request is null matches no case and is never authenticated or
		// forwarded.
		case work: CPELoginWork if work.cpeLoginRequest != null =>
			cpeLoginWork(work, work.cpeLoginRequest.cpeClientID, work.cpeLoginRequest.apiToken)

		case work: UpdateUserDetailsWork if work.updateUserDetailsRequest != null =>
			updateUserDetailsWork(work, work.updateUserDetailsRequest.apiToken, work.updateUserDetailsRequest.operatorID)
	}

	/**
	  * Performs authentication and sends the work to the controller
	  * @param cpeLoginWork work to do
	  * @param cpeClientID client ID
	  * @param apiToken api token
	  */
	def cpeLoginWork(cpeLoginWork: CPELoginWork,
	                 cpeClientID: String,
	                 apiToken: String): Unit = {

		// The client ID stands in as the operator ID here, so the login token is checked against
		// the CPE client ID.
		authenticateAndSendToController(cpeLoginWork, apiToken, cpeClientID )
	}

	/**
	  * Performs authentication and sends the work to the controller
	  * @param updateUserDetailsWork work to do
	  * @param apiToken api token
	  * @param operatorID operator ID
	  */
	def updateUserDetailsWork(updateUserDetailsWork: UpdateUserDetailsWork,
	                          apiToken: String,
	                          operatorID: String): Unit = {

		authenticateAndSendToController(updateUserDetailsWork, apiToken, operatorID)
	}

	/* Common authentication */
	def authenticateAndSendToController(cpeWork: CPEWork,
	                                       apiToken: String,
	                                       operatorID: String): Unit = {

		// Only work whose token passes the policy for this ID is forwarded.
		if (m_apiTokenPolicy.validate(operatorID, apiToken))
			m_controller ! cpeWork
		else
			// A rejected token never reaches the controller; the failure goes to the view manager
			// rather than the sender.
			m_viewManager ! Status.Failure(cpeWork.initCause(
				new UserServiceException(ErrorCodes.API_ERROR)))

	}

}
