package zennolia.framework.model.rps.protocol

/**
  * Request for a configuration from harvesting strategy.
  */
case class GetHarvestingStrategyConfigurationRequest()
