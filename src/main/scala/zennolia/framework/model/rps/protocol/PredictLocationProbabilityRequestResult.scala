/*
 * Immutable result record that holds a boolean status and a Seq of LocationProbability values,
 * which may be empty and keeps the order it was given.
 */
package zennolia.framework.model.rps.protocol

import zennolia.framework.model.rps.LocationProbability

case class PredictLocationProbabilityRequestResult(
                                                    status: Boolean,
                                                    locationsProbabilities: Seq[LocationProbability]
                                                  )
