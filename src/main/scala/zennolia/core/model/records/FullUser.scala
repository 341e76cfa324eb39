/*
 * Pairs a User with its UserExtraData as one immutable value.
 */
package zennolia.core.model.records

import zennolia.core.model.user._

case class FullUser(
                     user: User,
                     userExtraData: UserExtraData
                   )
