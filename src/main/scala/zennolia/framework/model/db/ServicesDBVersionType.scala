/*
 * Defines two Enumeration values, aliased by the ServicesDBVersionType type.
 */
package zennolia.framework.model.db

object ServicesDBVersionType
  extends Enumeration {
  type ServicesDBVersionType = Value
  val USER_SERVICE, FDX_SERVICE = Value
}
