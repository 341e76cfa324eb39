/*
 * Converts between Scala Option and java.util.Optional, implicitly both ways, and maps null or
 * empty values to None.
 */
package zennolia.core.utils

import java.util.Optional

import scala.language.implicitConversions

object RichOption {
  /**
   * None gives null, which ofNullable turns into an empty Optional.
   */
  implicit def toOptional[T](option: Option[T]): Optional[T] = Optional.ofNullable(option.getOrElse(null).asInstanceOf[T])

  implicit def toOption[T](optional: Optional[T]): Option[T] = if (optional.isPresent) Some(optional.get()) else None

  /**
   * Both null and Seq() give None; Seq(1) gives Some(Seq(1)).
   */
  def toOption[T](seq: Seq[T]): Option[Seq[T]] = Option(seq).filter(_.nonEmpty)

  def toOption[T](list: List[T]): Option[List[T]] = Option(list).filter(_.nonEmpty)

  def toOption(string: String): Option[String] = Option(string).filter(_.nonEmpty)

  /**
   * Two Nones give false.
   */
  def compareOptionsExcludeNone(option1: Option[Any], option2: Option[Any]): Boolean = option1.exists(option2.contains)

  /**
   * Same conversion as toOptional, but not implicit, so callers invoke it explicitly.
   */
  def toOptionalDouble[Double](option: Option[Double]): Optional[Double] = Optional.ofNullable(option.getOrElse(null).asInstanceOf[Double])

  def toOptionalLong[Long](option: Option[Long]): Optional[Long] = Optional.ofNullable(option.getOrElse(null).asInstanceOf[Long])
}
