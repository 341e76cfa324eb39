/*
 * Bundles a record with optional FullUser and CPEUser data, either of which may be absent.
 */
package zennolia.core.model.records

import zennolia.core.model.cpe.CPEUser

case class FullRecord(
                       record: Record,
                       fullUser: Option[FullUser],
                       cpeUser: Option[CPEUser]
                     )
