/*
 * Exercises NoSQLTable against a local DynamoDB table that is made once per test class and
 * destroyed after it. The table has a string hash key KEY, a numeric range key SORT and a local
 * secondary index on SCORE. 150 items under the key "many" check that query, index query and OR
 * scan each return every match. Conditional put, update, read and delete are tested on a separate
 * key, "single", so the two tests don't disturb each other's data.
 */
package zennolia.framework

import awscala.dynamodbv2._
import com.amazonaws.services.dynamodbv2.model.{AttributeAction, ConditionalCheckFailedException, ExpectedAttributeValue, Select, AttributeValue => JAttributeValue}
import org.junit.Assert._
import org.junit.{AfterClass, Test}
import zennolia.framework.FrameworkTestSupport._
import zennolia.framework.model.db.{DynamoDBUtils, NoSQLTable}

import scala.util.Try

object NoSQLTableTest {
  val name = s"NoSQLTableTest_${System.currentTimeMillis()}"
  lazy val table = {
    dynamoDB.createTable(name, "KEY" -> AttributeType.String, "SORT" -> AttributeType.Number, Seq("SCORE" -> AttributeType.Number),
      Seq(LocalSecondaryIndex("SCORE_INDEX", Seq(KeySchema("KEY", KeyType.Hash), KeySchema("SCORE", KeyType.Range)), Projection(ProjectionType.All))))
    DynamoDBUtils.waitForTableToBecomeAvailable(dynamoDB, name)
    val noSQLTable = new NoSQLTable(dynamoDB, name)
    (1 to 150).foreach(i => noSQLTable.m_table.put("many", i, "SCORE" -> (150 - i))(dynamoDB))
    noSQLTable
  }

  @AfterClass def stop(): Unit = table.destroy()
}

class NoSQLTableTest {
  import NoSQLTableTest.table

  /**
   * Reads SCORE as a DynamoDB number. It throws if the item has no SCORE.
   */
  def score(item: Item): Int = item.attributes.find(_.name == "SCORE").get.value.n.get.toInt

  @Test def queriesAndScansReturnEveryPage(): Unit = {
    val all = table.query(Seq("KEY" -> cond.eq("many")), Select.ALL_ATTRIBUTES, Nil, scanIndexForward = true)
    // Ascending SORT order from 1 to 150 gives scores from 149 down to 0.
    assertEquals((1 to 150).map(150 - _), all.map(score))

    val highScores = table.queryWithIndex("SCORE_INDEX", Seq("KEY" -> cond.eq("many"), "SCORE" -> cond.gt(100)),
      Select.ALL_ATTRIBUTES, Nil, scanIndexForward = false)
    // SCORE > 100 matches items 1 to 49, whose scores run from 149 to 101. With scanIndexForward
    // false the index gives the highest score first.
    assertEquals((101 to 149).reverse, highScores.map(score))

    // dynalite decides an OR filter by its first condition alone, so one condition is scanned here
    assertEquals(Seq(0), table.scanWithORConditionNoLimit(Seq("SCORE" -> cond.eq(0))).map(score))
    // Only the 150 "many" items match, whatever the other test has left under "single".
    assertEquals(150, table.scanWithORConditionNoLimit(Seq("KEY" -> cond.eq("many"))).size)
  }

  @Test def conditionalWritesHonourTheirConditions(): Unit = {
    val absent = Seq("KEY" -> new ExpectedAttributeValue(false))
    assertTrue(table.putItemConditional("KEY" -> "single", "SORT" -> 1, "SCORE" -> 5)(absent))
    // The second put fails its condition, because the key now exists, and returns false instead of
    // throwing. SCORE stays 5.
    assertFalse(table.putItemConditional("KEY" -> "single", "SORT" -> 1, "SCORE" -> 6)(absent))
    assertEquals(Some(5L), table.getLongAttribute("single", 1, "SCORE"))
    assertEquals(None, table.getLongAttribute("single", 2, "SCORE"))

    val scoreIs5 = new ExpectedAttributeValue(new JAttributeValue().withN("5"))
    // The update applies only while SCORE is 5. Once it is 7, the same condition throws
    // ConditionalCheckFailedException and the value stays 7.
    table.updateAttributesConditionally("single", Some(1), AttributeAction.PUT, Seq("SCORE" -> 7), "SCORE", scoreIs5)
    assertEquals(Some(7L), table.getLongAttribute("single", 1, "SCORE"))
    assertTrue(Try(table.updateAttributesConditionally("single", Some(1), AttributeAction.PUT, Seq("SCORE" -> 8), "SCORE", scoreIs5))
      .failed.get.isInstanceOf[ConditionalCheckFailedException])
    assertEquals(Some(7L), table.getLongAttribute("single", 1, "SCORE"))

    val deleted = table.deleteItemAndReturnDeleted("single", 1)
    // The delete returns the item as it was before deletion. Deleting it again finds nothing and
    // returns None.
    assertEquals(Some(7), deleted.map(score))
    assertEquals(None, table.deleteItemAndReturnDeleted("single", 1))
  }
}
