/*
 * Loads the service's typed configuration once per actor system as an Akka extension:
 * Settings.createExtension builds a SettingsImpl from the system config. Every val is read
 * eagerly, so a missing or mistyped key throws when the extension is first requested. Construction
 * also writes the parsed stack into the shared GlobalSettings.STACK and, off AWS, sets AWS
 * credential system properties.
 */
package zennolia.userservice.configuration

import java.util.concurrent.TimeUnit

import akka.actor.{ExtendedActorSystem, Extension, ExtensionId, ExtensionIdProvider}
import akka.util.Timeout
import com.typesafe.config.Config
import zennolia.core.configuration.StackType.StackType
import zennolia.framework.model.aws.AWSSettings
import zennolia.framework.model.db.sql.DBConnectionDetails

/**
 * STACK stays None until a SettingsImpl is constructed, so read it only after Settings has been
 * obtained from the actor system.
 */
@volatile object GlobalSettings {
  val SQL_VERSION = 3
  val DYNAMO_DB_VERSION = 1
  var STACK: Option[StackType] = None
}

class SettingsImpl(config: Config) extends Extension {

  val IS_PRODUCTION = config.getBoolean("zennolia.production")

  val STACK = config.getString("zennolia.stack")
  // withName rejects a name that is not a StackType member, which aborts extension creation.
  GlobalSettings.STACK = Some(zennolia.core.configuration.StackType.withName(STACK))

  val NETWORK_TIMEOUT = Timeout(15, TimeUnit.SECONDS)

  val SERVICE_NAME = config.getString("zennolia.service")

  val SERVICE_HOST = config.getString("zennolia.host")

  val SERVICE_PORT = config.getInt("zennolia.port")

  val DB_DRIVER = config.getString("zennolia.db.driver")

  val DB_PROTOCOL = config.getString("zennolia.db.protocol")

  val DB_HOST = config.getString("zennolia.db.host")

  val DB_PORT = config.getInt("zennolia.db.port")

  val DB_SCHEMA_NAME = config.getString("zennolia.db.schema-name")

  val DB_URL_QUERY = config.getString("zennolia.db.query")

  val DB_URL = s"$DB_PROTOCOL$DB_HOST:$DB_PORT/$DB_SCHEMA_NAME$DB_URL_QUERY"

  val DB_USER = config.getString("zennolia.db.user")

  val DB_PASSWORD = config.getString("zennolia.db.password")

  val DB_NUMBER_OF_CONNECTIONS = config.getInt("zennolia.db.number-of-connections")
  
  /**
   * The second argument is the server address without schema or query.
   */
  val DB_CONNECTION_DETAILS = DBConnectionDetails(
    DB_URL, s"$DB_PROTOCOL$DB_HOST:$DB_PORT", DB_SCHEMA_NAME,
    DB_USER, DB_PASSWORD, DB_DRIVER, DB_NUMBER_OF_CONNECTIONS
  )

  val IAM_SDK_JWT_SECRET = config.getString("zennolia.iam-sdk.jwt-secret")

  val EXPIRE_TIME_SECONDS_FROM_NOW = config.getInt("zennolia.iam-token-policy.expire-time-seconds-from-request")

  val API_TOKEN_POLICY_CNC_KEY = config.getString("zennolia.api-server.api-token-policy.cnc-key")

  // Outside AWS the SDK reads its credentials from these system properties
  if(!AWSSettings.IS_ON_AWS) {
    System.setProperty("aws.accessKeyId", config.getString("zennolia.aws.access-key-id"))
    System.setProperty("aws.secretKey", config.getString("zennolia.aws.secret-key"))
  }

  // Lists every declared field with its value via reflection; secrets are masked
  override def toString(): String = {
    // DB_CONNECTION_DETAILS is masked because it holds the password.
    val secretFields = Set("DB_PASSWORD", "DB_CONNECTION_DETAILS", "IAM_SDK_JWT_SECRET", "API_TOKEN_POLICY_CNC_KEY")
    var stringBuilder = new StringBuilder("\n{\n")

    // New vals appear in the output automatically, so any new secret must be added to
    // secretFields.
    val fields = this.getClass.getDeclaredFields

    fields foreach { field =>
      field.setAccessible(true)

      val value = if (secretFields(field.getName)) "*****" else field.get(this)
      stringBuilder ++= s"\t ${field.getName} = $value \n"
    }

    stringBuilder ++= "}"

    stringBuilder.toString()
  }
}

object Settings extends ExtensionId[SettingsImpl] with ExtensionIdProvider {

  /**
   * Akka calls this once per actor system and returns the cached instance afterwards.
   */
  override def createExtension(system: ExtendedActorSystem) =
    new SettingsImpl(system.settings.config)

  override def lookup(): Settings.type = Settings
}
