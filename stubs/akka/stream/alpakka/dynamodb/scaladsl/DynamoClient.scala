/*
 * Stand-in for alpakka's DynamoDB client (akka-stream-alpakka-dynamodb is not served for Scala 2.11).
 * Only what SanityHealthChecker calls: DynamoClient.single and the ListTables operation of
 * DynamoImplicits. The work is done by the AWS SDK's DynamoDB client against the given endpoint.
 */
package akka.stream.alpakka.dynamodb.scaladsl

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain
import com.amazonaws.services.dynamodbv2.{AmazonDynamoDB, AmazonDynamoDBClient}
import com.amazonaws.services.dynamodbv2.model.{ListTablesRequest, ListTablesResult}

import scala.concurrent.{ExecutionContext, Future}

/**
 * One DynamoDB request and the type of its result.
 */
trait AwsOp {
  type B

  def run(client: AmazonDynamoDB): B
}

object DynamoImplicits {

  implicit class ListTables(val request: ListTablesRequest) extends AwsOp {
    override type B = ListTablesResult

    override def run(client: AmazonDynamoDB): ListTablesResult = client.listTables(request)
  }
}

/**
 * @param endpoint the DynamoDB endpoint, e.g. http://localhost:7000
 */
class DynamoClient(endpoint: String) {

  private val m_client: AmazonDynamoDB = {
    val client = new AmazonDynamoDBClient(new DefaultAWSCredentialsProviderChain())
    client.setEndpoint(endpoint)
    client
  }

  def single(op: AwsOp)(implicit executionContext: ExecutionContext): Future[op.B] = Future(op.run(m_client))
}

object DynamoClient {
  def apply(endpoint: String): DynamoClient = new DynamoClient(endpoint)
}
