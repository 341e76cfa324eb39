/*
 * Builds a host identifier of the form "address, hostname". It prefers the first IPv4 address that
 * is neither site-local nor in 127.x, and otherwise uses the local host's address and name.
 */
package zennolia.core.configuration

import java.net.{InetAddress, NetworkInterface}

object SettingsUtils {
  def getIPAndHost(): Option[String] = {
    getFirstPublicIPAndHost match {
      case idFound: Some[String] => idFound
      case None =>
        // When the local name cannot be resolved, getLocalHost throws UnknownHostException rather
        // than returning null, so that failure reaches the caller.
        val localHost: InetAddress = InetAddress.getLocalHost
        if (localHost == null) None
        else Some(localHost.getHostAddress + ", " + localHost.getHostName)
    }
  }

  // First IPv4 address that is neither site-local nor loopback
  def getFirstPublicIPAndHost(): Option[String] = {
    val networkInterfaces: java.util.Enumeration[NetworkInterface] = NetworkInterface.getNetworkInterfaces
    var optionIDResult: Option[String] = None
    if (networkInterfaces != null) {
      // Both loops stop once a result is set, so later interfaces are never examined.
      while (networkInterfaces.hasMoreElements && optionIDResult.isEmpty) {
        val networkInterface = networkInterfaces.nextElement()
        val inetAddresses = networkInterface.getInetAddresses
        while (inetAddresses.hasMoreElements && optionIDResult.isEmpty) {
          val inetAddress = inetAddresses.nextElement()
          val address = inetAddress.getHostAddress
          address match {
            case IP4_REGEX(octetIP1, _, _, _) if !inetAddress.isSiteLocalAddress && octetIP1 != "127" =>
              optionIDResult = Some(address + ", " + inetAddress.getHostName)
            case _ =>
          }
        }
      }
    }

    optionIDResult
  }

  val IP4_REGEX = "(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})".r
}
