/*
 * Enumerates four state values; toJava maps each to the same-named StateTypeEnum constant.
 */
package zennolia.core.model.report

object StateType extends Enumeration {
  type StateType = Value
  val WAITING, ONGOING, OPEN, CLOSE = Value

  def toJava(stateType: StateType): StateTypeEnum = {
    StateTypeEnum.valueOf(stateType.toString)
  }
}
