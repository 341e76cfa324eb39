/*
 * Picks " = " for a present value and " IS " for None, so an absent value compares against NULL.
 */
package zennolia.core.model.db

object DBUtils {

  val ONE_ROW_QUERY_RESULT = 1

  def getComparisonOperator(value: Option[Any]) = value match {
    case Some(obj) => " = "
    case None => " IS "
  }
}
