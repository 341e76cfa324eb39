/*
 * Stores state names in a MySQL table through Slick and returns the results of its inserts and ID
 * lookups as Futures. Each method builds a database action and runs it on the Database passed to
 * the constructor.
 */
package zennolia.framework.model.db.address

import slick.driver.MySQLDriver.api._

import scala.concurrent.Future

case class State(stateID : Option[Int], stateName : String)

class StatesTableScheme(tag: Tag) extends Table[State](tag, "statestable") {
  def stateID = column[Int]("STATE_ID", O.PrimaryKey, O.AutoInc)
  def stateName = column[String]("STATE_NAME")
  /**
   * The optional ID lets a State built with None be inserted so the database assigns the key.
   */
  def * = (stateID.?, stateName) <> (State.tupled, State.unapply)
}

class StatesTable(m_db : Database) extends TableQuery(new StatesTableScheme(_)) {
  def insert(state: State) : Future[Int] = {
    // Because of returning, the Future yields the generated STATE_ID, not the affected-row count.
    val inserAction = this.returning(this.map(_.stateID)) += state

    m_db.run(inserAction)
  }

  def filterStates(stateName : String) = {
    this.filter(_.stateName === stateName)
  }

  def insertIfNotExists(state: State) : Future[Int] = {
    val insertIfNotExistsAction = sqlu"insert statestable (STATE_NAME) select ${state.stateName} from dual where not exists (select * from statestable where STATE_NAME = ${state.stateName});"
    // The insert's row count is discarded, and the ID is read by name, so an existing name yields
    // its old ID.
    val insertIfNotExistsActionAndGetStateIDSequence = insertIfNotExistsAction.andThen {
      this.filterStates(state.stateName).map(s => s.stateID).result.head
    }

    m_db.run(insertIfNotExistsActionAndGetStateIDSequence)
  }

  def getStateByStateID(stateID : Int) : Future[State] = {
    // The head call fails the Future with NoSuchElementException when no row has this ID.
    val getStateByStateIDDBAction = this.filter(_.stateID === stateID).result.head
    
    m_db.run(getStateByStateIDDBAction)
  }
}
