package zennolia.framework.model.aws

import com.amazonaws.regions.{Region, Regions}

/**
 * Both values are implicit, so importing them fills any implicit Region or Boolean parameter.
 */
object AWSSettings {
  /**
    * Region of the current EC2 instance; null when not running on AWS.
    */
  implicit val AWS_REGION: Region = Regions.getCurrentRegion
  implicit val IS_ON_AWS: Boolean =  AWS_REGION != null

}
