/*
 * Stand-in for the EC2 API's DescribeInstances (EC2 can't be had here). It answers from the list of
 * instances it is given, applying the request's filters (instance-state-name, instance-id,
 * private-ip-address, ip-address and tag:<key>; an instance matches a filter when one of its
 * values does), in the EC2 query protocol's XML. The AWS SDK is pointed at it by a regions file
 * (-Dcom.amazonaws.regions.RegionUtils.fileOverride) whose ec2 endpoint is this server. The SDK
 * speaks HTTPS to it: EC2StandIn.selfSignedContext() makes a certificate for localhost, which the
 * SDK accepts with -Dcom.amazonaws.sdk.disableCertChecking.
 */
package ec2.standin

import java.io.{File, FileInputStream}
import java.security.KeyStore
import javax.net.ssl.{KeyManagerFactory, SSLContext}

import akka.actor.ActorSystem
import akka.http.scaladsl.{ConnectionContext, Http, HttpsConnectionContext}
import akka.http.scaladsl.model.{ContentType, HttpCharsets, HttpEntity, MediaTypes}
import akka.http.scaladsl.server.Directives._
import akka.stream.ActorMaterializer
import com.typesafe.config.ConfigFactory

import scala.concurrent.Await
import scala.concurrent.duration._
import scala.xml.Utility.escape

case class StandInInstance(instanceID: String, state: String, privateIP: Option[String], publicIP: Option[String],
                           tags: Map[String, String] = Map.empty) {

  def filterValue(name: String): Option[String] = name match {
    case "instance-state-name" => Some(state)
    case "instance-id" => Some(instanceID)
    case "private-ip-address" => privateIP
    case "ip-address" => publicIP
    case tag if tag.startsWith("tag:") => tags.get(tag.stripPrefix("tag:"))
    case _ => None
  }
}

/**
  * @param connectionContext HTTPS context for the server, or None for plain HTTP
  */
class EC2StandIn(port: Int, instances: Seq[StandInInstance], connectionContext: Option[HttpsConnectionContext] = None) {

  implicit val system: ActorSystem = ActorSystem("ec2-stand-in",
    ConfigFactory.parseString("akka.loglevel = WARNING\nakka.http.server.parsing.illegal-header-warnings = off"))
  implicit val materializer: ActorMaterializer = ActorMaterializer()

  val route = post {
    formFieldMap { fields =>
      require(fields.get("Action").contains("DescribeInstances"), s"unsupported action ${fields.get("Action")}")
      val filters = fields.keys.collect { case key @ FilterName(index) => (fields(key), values(fields, index)) }
      val matching = instances.filter(instance => filters.forall { case (name, accepted) => instance.filterValue(name).exists(accepted.contains) })
      complete(HttpEntity(ContentType(MediaTypes.`text/xml`, HttpCharsets.`UTF-8`), describeInstancesResponse(matching)))
    }
  }

  val binding: Http.ServerBinding = Await.result(
    Http().bindAndHandle(route, "localhost", port, connectionContext.getOrElse(ConnectionContext.noEncryption())), 30.seconds)

  private val FilterName = """Filter\.(\d+)\.Name""".r

  private def values(fields: Map[String, String], index: String): Set[String] =
    fields.collect { case (key, value) if key.startsWith(s"Filter.$index.Value.") => value }.toSet

  def describeInstancesResponse(matching: Seq[StandInInstance]): String = {
    def element(name: String, value: Option[String]) = value.map(v => s"<$name>${escape(v)}</$name>").getOrElse("")
    val items = matching.map { instance =>
      val tags = instance.tags.map { case (key, value) => s"<item><key>${escape(key)}</key><value>${escape(value)}</value></item>" }.mkString
      s"<item><reservationId>r-${escape(instance.instanceID)}</reservationId><instancesSet><item>" +
        s"<instanceId>${escape(instance.instanceID)}</instanceId><instanceState><name>${escape(instance.state)}</name></instanceState>" +
        element("privateIpAddress", instance.privateIP) + element("ipAddress", instance.publicIP) +
        s"<tagSet>$tags</tagSet></item></instancesSet></item>"
    }
    s"""<?xml version="1.0" encoding="UTF-8"?><DescribeInstancesResponse xmlns="http://ec2.amazonaws.com/doc/2015-10-01/">""" +
      s"<requestId>stand-in</requestId><reservationSet>${items.mkString}</reservationSet></DescribeInstancesResponse>"
  }

  def stop(): Unit = Await.result(system.terminate(), 30.seconds)
}

object EC2StandIn {

  /**
    * An HTTPS context with a new self-signed certificate for localhost, made by the JDK's keytool.
    */
  def selfSignedContext(): HttpsConnectionContext = {
    val keyStoreFile = File.createTempFile("ec2-stand-in", ".p12")
    keyStoreFile.delete()
    val password = "stand-in"
    val keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath
    val exitCode = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
      "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "1", "-storetype", "PKCS12",
      "-keystore", keyStoreFile.getPath, "-storepass", password, "-keypass", password).inheritIO().start().waitFor()
    require(exitCode == 0, s"keytool failed with $exitCode")
    val keyStore = KeyStore.getInstance("PKCS12")
    val input = new FileInputStream(keyStoreFile)
    try keyStore.load(input, password.toCharArray) finally input.close()
    val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm)
    keyManagerFactory.init(keyStore, password.toCharArray)
    val sslContext = SSLContext.getInstance("TLS")
    sslContext.init(keyManagerFactory.getKeyManagers, null, null)
    ConnectionContext.https(sslContext)
  }
}
