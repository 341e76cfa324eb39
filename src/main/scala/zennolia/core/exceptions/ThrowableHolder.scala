/*
 * Base for throwables that hold an optional cause and causing command in mutable fields, built
 * without a writable stack trace; toString needs each subclass to be a Product.
 */
package zennolia.core.exceptions

import zennolia.core.api.Command

import scala.runtime.ScalaRunTime

abstract class ThrowableHolder extends Throwable(null, null, true, false){
	var cause: Option[Throwable] = None
	var causingCommand: Option[Command] = None

	override def initCause(throwable: Throwable): ThrowableHolder = {
		this.cause = Some(throwable)
		this
	}

	/**
	 * When no cause was set, returns a new placeholder Throwable on every call.
	 */
	override def getCause(): Throwable = cause.getOrElse(new Throwable("CAUSE_NOT_SET"))

	// Renders the concrete subclass as a case class
	override def toString(): String = ScalaRunTime._toString(this.asInstanceOf[Product])
}
