/*
 * Mixes Akka's PersistentActor with this package's Actor base trait.
 */
package zennolia.core.actor

trait PersistentActor extends akka.persistence.PersistentActor
with Actor
