/*
 * Groups a required Report with an optional User, ReportStatistics, UserExtraData and CPEUser.
 */
package zennolia.core.model.report

import zennolia.core.model.cpe.CPEUser
import zennolia.core.model.user.{User, UserExtraData}

case class FullReport(
    report: Report,
    user: Option[User],
    reportStatistics: Option[ReportStatistics],
    userExtraData: Option[UserExtraData],
    cpeUser: Option[CPEUser]
)
