/*
 * Immutable record of a person, with a string id, first and last names, one role and an optional
 * picture URL.
 */
package zennolia.core.model.cpe

import zennolia.core.model.cpe.CPEUserRole.CPEUserRole

case class CPEUser(
                    id: String,
                    firstName: String,
                    lastName: String,
                    cpeUserRole: CPEUserRole,
                    pictureUrl: Option[String]
                  )
