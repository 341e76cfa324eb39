/*
 * Fixed constants: bind on all interfaces, sign tokens with HS256, and use the AWS region or
 * "local" off AWS.
 */
package zennolia.userservice.configuration

import pdi.jwt.JwtAlgorithm
import zennolia.framework.model.aws.AWSSettings

object ConstSettings {

  val SERVICE_BIND_HOST = "0.0.0.0"
  
  val JWT_ALGORITHM = JwtAlgorithm.HS256

  val AWS_REGION = if(AWSSettings.IS_ON_AWS) AWSSettings.AWS_REGION.getName else "local"
}
