package zennolia.framework.model.db.exceptions

/**
  * DynamoDB exception.
  *
  * @param message Error message.
  */
class DynamoDBException(message:String) extends Exception(message)

/**
  * Exception when the DynamoDB's table is not active.
  *
  * @param message Error message.
  */
class DynamoDBTableNotActiveException(message:String) extends DynamoDBException(message)
