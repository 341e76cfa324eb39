package zennolia.core.model.cpe.operator

/**
 * The configuration type for operators.
 *
 * @param id The id of the operator.
 */
case class Operator(
  id: String
)
