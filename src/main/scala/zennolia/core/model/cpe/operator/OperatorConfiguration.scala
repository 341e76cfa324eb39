/*
 * Holds one operator's settings as an immutable value: identity and display names, service hosts
 * and URLs, streaming publisher credentials, current and required version strings, primary and
 * secondary endpoint pairs, extension credentials, an optional tracking profile and country name.
 */
package zennolia.core.model.cpe.operator

/**
 * Fields that may be absent are Option, so callers must handle None. Fields typed plain String are
 * always present. As a case class it compares by field values and offers copy, so changing a
 * setting means building a new instance.
 */
case class OperatorConfiguration(operatorID: String,
                                 cncHost: String,
                                 cncURL: Option[String],
                                 fdxServiceHost: String,
                                 localStreamingServerUrl: String,
                                 streamingPublisherName: String,
                                 streamingPublisherPassword: String,
                                 operatorName: String,
                                 cncName: Option[String],
                                 currentVersion: String,
                                 requiredVersion: Option[String],
                                 cncID: Option[String],
                                 uccxURLPrimary: Option[String],
                                 uccxURLSecondary: Option[String],
                                 cucmURLPrimary: Option[String],
                                 cucmURLSecondary: Option[String],
                                 extensionID: Option[String],
                                 extensionPassword: Option[String],
                                 applicationTrackingProfile: Option[ApplicationTrackingProfile],
                                 countryShortName: Option[String]
                                )
