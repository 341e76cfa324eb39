package zennolia.core.model.cpe.operator

/**
 * The configuration type for application tracking profiles.
 *
 * @param id The id of the application tracking profile.
 * @param applicationName The name of the application to filter against.
 * @param applicationVersion The version of the application to filter against.
 * @param trackedRegions Which regions to track.
 */
case class ApplicationTrackingProfile(
  id:                 String,
  applicationName:    String,
  applicationVersion: String,
  trackedRegions:     String
)
