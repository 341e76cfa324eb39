/*
 * Gathers asynchronous health checks and folds them into one pass/fail answer. Callers build
 * checks with checkMySQL or checkDynamoDBForTableNames, register each through
 * addHealthCheckFuture, then call getValidationResult once all are added.
 */
package zennolia.framework.model.sanity.healthcheck

import akka.event.LoggingAdapter
import akka.stream.alpakka.dynamodb.scaladsl.{DynamoClient, DynamoImplicits}
import com.amazonaws.services.dynamodbv2.model.ListTablesRequest
import zennolia.framework.model.db.sql.SQLVersionTable
import slick.driver.MySQLDriver.backend.DatabaseDef

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.concurrent.{ExecutionContext, Future}

class SanityHealthChecker(implicit executionContext: ExecutionContext,
													log: LoggingAdapter) {
	
	var m_healthChecks: mutable.ListBuffer[Future[Boolean]] = mutable.ListBuffer()
	
	val m_logTag = "[SanityHealthChecker]"
	
	/**
		* Any failed check should handle it's own logging
		*/
	def addHealthCheckFuture(healthCheckFuture: Future[Boolean], checkName: String): Unit = {
		// An Exception inside a check becomes a logged false, so one broken check fails only its
		// own result and not the whole sequence.
		m_healthChecks :+= healthCheckFuture
			.recover {
				case e: Exception =>
					log.error(e, s"$m_logTag: $checkName failed on sanity health check!!!")
					false
			}
	}
	
	/**
	 * With no registered checks this yields true, and checks added after the call are not counted.
	 */
	def getValidationResult(): Future[Boolean] = Future.sequence(m_healthChecks).map(_.forall(identity))
	
	def checkMySQL(db: DatabaseDef): Future[Boolean] = {
		// Success only means a version could be read; a failed query leaves the future failed.
		new SQLVersionTable(db).getVersion()
			.map(version => {
				log.debug(s"$m_logTag: checkMySQL ver: $version")
				true
			})
	}
	
	def checkDynamoDBForTableNames(client: DynamoClient, tableNames: List[String]): Future[Boolean] = {
		import DynamoImplicits._
		
		val listTablesRequest = new ListTablesRequest()
		client.single(listTablesRequest)
			.map(listTablesResponse => listTablesResponse.getTableNames.asScala.toList)
			.map(list => {
				// forall stops at the first missing name, so later names are neither checked nor
				// logged; an empty list gives true.
				tableNames.forall(tableName => {
					val dbContainTableName: Boolean = list.contains(tableName)
					log.debug(s"$m_logTag: is $tableName exist: $dbContainTableName")
					if (!dbContainTableName) {
						log.error(s"$m_logTag: DynamoDB doesn't contain TableName: $tableName")
					}
					dbContainTableName
				})
			})
	}
	
}
