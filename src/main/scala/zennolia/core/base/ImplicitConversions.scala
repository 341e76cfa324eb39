package zennolia.core.base

import akka.AkkaException
import zennolia.core.model.report.{ReportType, EventType}
import zennolia.core.model.report.ReportType._

import scala.language.implicitConversions

/**
 * Be aware of these
 */
object ImplicitConversions {

  /**
   * Transform an Either into a Option
   *
   * @param either An either
   * @tparam A Either left type
   * @tparam B Either right type
   * @return Right value
   *         None if Either was Left
   */
  implicit def EitherToOption[A, B](either: Either[A, B]): Option[B] = either.right.toOption

  /**
   * Transform an Either into it's right value
   * This conversion may throw an Exception iff the Either is a Left
   *
   * @param either An either
   * @tparam A Either left type
   * @tparam B Either right type
   * @throws AkkaException Will throw an AkkaException if applied on a Left
   * @return Right value
   *
   */
  implicit def EitherRightOrThrow[A, B](either: Either[A, B]): B = either match {
    // A Right passes through; this conversion applies silently wherever a B is expected.
    case Right(result) => result
    // Only the Left's toString survives; a Throwable left loses its type and stack trace.
    case Left(error) => throw new AkkaException(error.toString)
  }

  /**
   * Convertes a [[ReportType]] to a [[EventType]]
   *
   * @param reportType A report type
   * @return An event type
   *
   */
  implicit def ReportTypeToEventType(reportType: ReportType): EventType.Value = EventType.withName(reportType.toString)
}
