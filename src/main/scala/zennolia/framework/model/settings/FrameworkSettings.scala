/*
 * Holds one fixed DynamoDB version number, 4, for framework code to read.
 */
package zennolia.framework.model.settings

object FrameworkSettings {
	val DYNAMO_DB_VERSION = 4
}
