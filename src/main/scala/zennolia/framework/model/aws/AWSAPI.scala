/*
 * Lists the IP addresses of running EC2 instances in one region that match caller-given filters.
 * getNodesAddresses adds a running-state filter to those filters, describes the instances, then
 * flattens every reservation's instances into addresses picked by getAddressFunction, public or
 * private, dropping instances without one.
 */
package zennolia.framework.model.aws

import awscala.ec2.EC2
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain
import com.amazonaws.regions.Region
import com.amazonaws.services.ec2.model._

import scala.collection.JavaConversions._
import scala.collection.mutable

/**
  * AWS setting and functions
  *
  */
trait AWSAPI {

  val m_awsCredentialsProvider = new DefaultAWSCredentialsProviderChain()

  def getNodesAddresses(region: Region, filters: Seq[Filter], isPublicIP: Boolean): mutable.Buffer[String] = {
    val getAddress = getAddressFunction(isPublicIP)

    // get ec2 instances
    val ec2: EC2 = EC2().at(region)
    // Caller filters are ANDed with the running-state filter added below, so only matching running
    // instances come back.
    val describeInstancesRequest: DescribeInstancesRequest = new DescribeInstancesRequest()

    // only get running instances.
    describeInstancesRequest.setFilters(
      filters ++
        Seq(new Filter("instance-state-name", seqAsJavaList(List("running"))))
    )

    // get the instance ip addresses
    val describeResult: DescribeInstancesResult = ec2.describeInstances(describeInstancesRequest)
    describeResult.getReservations
      .flatMap((reservation: Reservation) => {
        reservation.getInstances
          .flatMap((instance: Instance) => {
            getAddress(instance)
          })
      })
  }

  /**
    * Returns Instance Address (private vs public)
    */
  def getAddressFunction(isPublicIP: Boolean): (Instance) => Option[String] = {
    if (isPublicIP) {
      (instance: Instance) => {
        // Option turns a null address into None, so flatMap skips that instance rather than
        // yielding null.
        Option(instance.getPublicIpAddress)
      }
    } else {
      (instance: Instance) => {
        Option(instance.getPrivateIpAddress)
      }
    }
  }
}
