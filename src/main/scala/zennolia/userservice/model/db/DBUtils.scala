/*
 * Holds one shared constant, the integer 1, named for one-row query results.
 */
package zennolia.userservice.model.db

object DBUtils
{
    val ONE_ROW_QUERY_RESULT: Int = 1
}
