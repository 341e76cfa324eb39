/*
 * Declares a field-less case class; any two instances compare equal.
 */
package zennolia.core.actor

case class ResendMessages()
