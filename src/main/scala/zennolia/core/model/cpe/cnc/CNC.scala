/*
 * Immutable case classes holding a CNC record's configuration: nested value types for call
 * numbers, streaming credentials and CRM settings sit inside CNC beside its location, regions,
 * router and reporting choices.
 */
package zennolia.core.model.cpe.cnc

import zennolia.core.model.location.Location
import zennolia.core.model.report.ReportType.ReportType
import zennolia.core.model.report.volatileReport.VolatileReportStrategy.VolatileReportStrategy
import zennolia.core.model.streaming.RegionType.RegionType
import zennolia.core.model.streaming.RouterType.RouterType

/**
 * All four numbers are required strings, and nothing here checks their format or emptiness.
 */
case class CallingParameters(sipNumberPrimary: String, sipNumberSecondary: String, umtsNumberPrimary: String, umtsNumberSecondary: String)
/**
 * All three fields are required, and the URL is not validated.
 */
case class CNCStreamingParameters(streamingServerUrl: String, streamingPublisherName: String, streamingPublisherPassword: String)
/**
 * Every field is optional, so a CNC without an internal CRM still holds an instance whose fields
 * may all be None.
 */
case class InternalCRMConfiguration(crmUrl: Option[String], crmAccountID: Option[String], crmUser: Option[String])

/**
 * Generated equality and hashing compare every field, not only id, and any change goes through
 * copy.
 */
case class CNC(id: String,
               callingParameters: CallingParameters,
               location: Location,
               countryShortName: Option[String],
               state: Option[String],
               county: Option[String],
               city: Option[String],
               externalCRMUrl: Option[String],
               externalCRMToken: Option[String],
               streamingParameter: CNCStreamingParameters,
               cncType: CNCType.CNCType,
               reportType: ReportType,
               internalCRMConfiguration: InternalCRMConfiguration,
               sipServerRegion: Option[RegionType],
               networkBenchmarkRegion: Option[RegionType],
               routerType: RouterType,
               organizationID: Option[Int],
               mediaFileHost: Option[String],
               volatileReportStrategy: VolatileReportStrategy,
               name: Option[String],
               maxSMSPerMinute: Option[Int])
