/*
 * Builds a DynamoDB client with consistent reads. The region "local" targets a DynamoDB endpoint
 * on localhost port 7000 with signer region "local"; any other string is used as an AWS region
 * name.
 */
package zennolia.framework.model.db

import awscala.Region
import awscala.dynamodbv2.{DynamoDB, DynamoDBClient}

object DynamoDBFactory {
  def at(region: String): DynamoDB = {
    val client = region match {
      case "local" =>
        val client = DynamoDB()(Region.default()).consistentRead(true)
        client.asInstanceOf[DynamoDBClient].setSignerRegionOverride("local")
        client.setEndpoint("http://localhost:7000")
        client
      case awsRegion => DynamoDB.at(Region(awsRegion)).consistentRead(true)
    }
    client
  }
}
