package zennolia.core.actor

import akka.actor.ActorLogging
import akka.event.LoggingAdapter

/**
 * Base of every actor here: Akka's actor with its log, also given as an implicit LoggingAdapter.
 */
trait Actor extends akka.actor.Actor with ActorLogging {
  implicit def m_logger: LoggingAdapter = log
}
