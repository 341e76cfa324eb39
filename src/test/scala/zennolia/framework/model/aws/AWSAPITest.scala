/*
 * Checks AWSAPI.getNodesAddresses against an EC2StandIn HTTPS server on a free port that holds
 * four instances. The test first writes a regions file whose ec2 endpoint for both "local" and
 * "us-west-2" is that port. It then sets the SDK properties that load this file and skip
 * certificate checks, before any region is looked up. The server is stopped in finally, whatever
 * the assertions do.
 */
package zennolia.framework.model.aws

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

import com.amazonaws.regions.RegionUtils
import com.amazonaws.services.ec2.model.Filter
import ec2.standin.{EC2StandIn, StandInInstance}
import org.junit.Assert._
import org.junit.Test
import zennolia.framework.FrameworkTestSupport

import scala.collection.JavaConverters._

class AWSAPITest {

  @Test def nodesAddressesAreThoseOfTheRunningInstances(): Unit = {
    // This is evaluated only to initialise the FrameworkTestSupport object; the value is unused.
    FrameworkTestSupport.user
    // Binding port 0 lets the OS pick a free port, and the socket is closed at once so the server
    // can bind that port.
    val port = { val socket = new ServerSocket(0); try socket.getLocalPort finally socket.close() }
    val regions = File.createTempFile("regions", ".xml")
    // awscala's EC2() starts at the SDK's default region (us-west-2) before it moves to the given one
    val regionsXML = Seq("local", "us-west-2").map(name => s"<Region><Name>$name</Name><Endpoint><ServiceName>ec2</ServiceName>" +
      s"<Http>true</Http><Https>true</Https><Hostname>localhost:$port</Hostname></Endpoint></Region>").mkString
    Files.write(regions.toPath, s"<XmlFile><Regions>$regionsXML</Regions></XmlFile>".getBytes)
    System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getPath)
    System.setProperty("com.amazonaws.sdk.disableCertChecking", "true")

    val standIn = new EC2StandIn(port, Seq(
      StandInInstance("i-1", "running", Some("10.0.0.1"), Some("203.0.113.1"), Map("Service" -> "fdx")),
      StandInInstance("i-2", "running", Some("10.0.0.2"), None, Map("Service" -> "fdx")),
      StandInInstance("i-3", "stopped", Some("10.0.0.3"), Some("203.0.113.3"), Map("Service" -> "fdx")),
      StandInInstance("i-4", "running", Some("10.0.0.4"), Some("203.0.113.4"), Map("Service" -> "rps"))),
      Some(EC2StandIn.selfSignedContext()))
    try {
      val api = new AWSAPI {}
      val fdx = Seq(new Filter("tag:Service", List("fdx").asJava))
      val local = RegionUtils.getRegion("local")
      // i-3 carries the fdx tag but is stopped, and the request filter names only the tag, so
      // leaving it out is left to getNodesAddresses.
      assertEquals(Seq("10.0.0.1", "10.0.0.2"), api.getNodesAddresses(local, fdx, isPublicIP = false))
      // i-2 has no public address, so only i-1's remains.
      assertEquals(Seq("203.0.113.1"), api.getNodesAddresses(local, fdx, isPublicIP = true))
      // With no filters, i-4, the running instance of the other service, is included.
      assertEquals(Seq("10.0.0.1", "10.0.0.2", "10.0.0.4"), api.getNodesAddresses(local, Nil, isPublicIP = false))
    } finally standIn.stop()
  }
}
