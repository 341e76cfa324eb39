/*
 * Works out which API version a request asks for and checks it against the minimum supported
 * version. Also finds the program version from the name of the jar that holds this class, and
 * builds Akka HTTP pool settings with an optional HTTPS proxy. A missing or unparsable version
 * becomes v0.
 */
package zennolia.core.configuration

import java.io.File
import java.net.{InetSocketAddress, URLDecoder}

import akka.actor.ActorSystem
import akka.http.scaladsl.settings.{ClientConnectionSettings, ConnectionPoolSettings}
import com.typesafe.config.Config
import zennolia.core.base.LocalizedHomeSystemsStrings
import zennolia.core.configuration.APIVersion.APIVersion
import spray.http.HttpRequest
import akka.http.scaladsl.ClientTransport

object CoreSettings {

  val API_VERSION_HEADER = "api-version"
  val API_VERSION_QUERY_PARAMETER = "apiVersion"
  val API_VERSION = APIVersion.v32
  val MINIMUM_SUPPORTED_VERSION = APIVersion.v19

  val MINIMUM_SUPPORTED_VERSION_VALUE = MINIMUM_SUPPORTED_VERSION.id

  /**
   * The header name is compared in lower case, and the query parameter is read only when no such
   * header exists.
   */
  def getApiVersion(httpRequest: HttpRequest): APIVersion = {

    val apiVersionOption = httpRequest.headers.find(h => h.name.toLowerCase == API_VERSION_HEADER)
      .map(_.value)
      .orElse(httpRequest.uri.query.get(API_VERSION_QUERY_PARAMETER))

    getApiVersion(apiVersionOption)
  }

  /**
   * A non-numeric string throws from toInt, and an id that apply rejects throws too; both fall
   * into the catch, so "abc" gives v0.
   */
  def getApiVersion(apiVersionOption: Option[String]): APIVersion = {
    try {
      apiVersionOption match {
        case Some(apiVersionString) => APIVersion.apply(apiVersionString.toInt)
        case None => APIVersion.v0
      }
    }
    catch {
      case ex: Exception => APIVersion.v0
    }
  }

  def isVersionValid(httpRequest: HttpRequest): Boolean = {
    getApiVersion(httpRequest).id >= MINIMUM_SUPPORTED_VERSION_VALUE
  }

  def isVersionValid(apiVersion: APIVersion): Boolean = {
    apiVersion.id >= MINIMUM_SUPPORTED_VERSION_VALUE
  }

  /**
   * The jar path comes from the protection domain's code source when there is one; otherwise it is
   * cut out of the class file's own resource URL.
   */
  def getProgramVersion(): String = {

    val coreSettingsClass = this.getClass

    val codeSourceOption = Option(coreSettingsClass.getProtectionDomain.getCodeSource)

    codeSourceOption match {
      case Some(codeSource) =>
        val jarFile = new File(codeSource.getLocation.toURI).getAbsolutePath
        getVersionFromFileName(jarFile)
      case None =>
        val className = coreSettingsClass.getSimpleName + ".class"
        val classPath = coreSettingsClass.getResource(className).getPath
        // Takes the text between the first ':' and the first '!', e.g.
        // "file:/opt/x.jar!/zennolia/..." gives "/opt/x.jar".
        val jarFilePath = classPath.substring(classPath.indexOf(":") + 1, classPath.indexOf("!"))
        try {
          // The path cut from the URL may hold percent-escapes such as %20, so it is decoded
          // first; any exception falls back to the display string built from API_VERSION's id.
          val jarFile = new File(URLDecoder.decode(jarFilePath, "UTF-8")).getAbsolutePath
          getVersionFromFileName(jarFile)
        } catch {
          case ex: Exception =>
            LocalizedHomeSystemsStrings.displayVersion(API_VERSION.id.toString)
        }
    }
  }

  def getConnectionPoolSettings(system: ActorSystem, config: Config): ConnectionPoolSettings = {

    // The presence of https.proxyHost alone picks the proxy branch, so https.proxyPort must then
    // exist too, or getInt throws.
    val isProxyExists = config.hasPath("https.proxyHost")
    val connectionPoolSettings = ConnectionPoolSettings(system)
      .withConnectionSettings(ClientConnectionSettings(system))

    isProxyExists match {
      case true =>
        val proxyHost = config.getString("https.proxyHost")
        val proxyPort = config.getInt("https.proxyPort")
        // createUnresolved does no DNS lookup here and leaves resolving the proxy host to the
        // transport.
        val httpsProxyTransport = ClientTransport.httpsProxy(InetSocketAddress.createUnresolved(proxyHost, proxyPort))
        connectionPoolSettings.withTransport(httpsProxyTransport)

      case false =>
        connectionPoolSettings
    }
  }

  private def getVersionFromFileName(path: String): String = {
    // For "/opt/core-1.4.2-all.jar" the split gives "/core", "1.4.2" and "all.jar", so the result
    // is "1.4.2"; names with fewer than three pieces get the display string.
    val fileParts = path.substring(path.lastIndexOf(File.separator)).split("-")
    if (fileParts.length > 2) fileParts(1) else LocalizedHomeSystemsStrings.displayVersion(API_VERSION.id.toString)
  }
}
