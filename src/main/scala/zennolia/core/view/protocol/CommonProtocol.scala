/*
 * Supplies spray-json formats for the model, API and event types, so that importing these
 * implicits lets callers use `toJson` and `convertTo`. Case classes get formats derived field by
 * field by `jsonFormatN`. Each such format uses the formats of its field types found in implicit
 * scope. Enumerations are written as their numeric id, except `CPEUserRole` and `ExitQueueReason`,
 * which are written by name; `DateTime` is written as epoch milliseconds. `UserEvent` and
 * `Message` are read by choosing or building a concrete type from the JSON content. The implicit
 * vals are initialised top to bottom, while the implicit objects are initialised on first use.
 */
package zennolia.core.view.protocol

import org.joda.time.DateTime
import spray.json.{DefaultJsonProtocol, DeserializationException, JsNumber, JsString, JsValue, RootJsonFormat}
import zennolia.core.api.server.{APIServerCommandType, APIServerCommandTypeHolder}
import zennolia.core.api.cnc.{CNCCommandType, CNCCommandTypeHolder}
import zennolia.core.api.iam.Token
import zennolia.core.api.operator.{OperatorCommandType, OperatorCommandTypeHolder}
import zennolia.core.model.address.Address
import zennolia.core.model.cpe.{CPEUser, CPEUserRole, ExitQueueReason}
import zennolia.core.model.cpe.cnc.{CNCConfiguration, CNCEnvironmentType, CNCType}
import zennolia.core.model.cpe.operator.{ApplicationTrackingProfile, OperatorConfiguration}
import zennolia.core.model.location.Location
import zennolia.core.model.mobile.{DeviceInfo, MobilePlatformType}
import zennolia.core.model.report._
import zennolia.core.model.security.{CNCAPIToken, OperatorAPIToken}
import zennolia.core.model.user._
import zennolia.core.model.user.event.{Authority, BasicUserEvent, ReportUserEvent, ReportUserEventData, UserEvent, UserEventType}
import zennolia.core.services.fdx.messages.{Message, MessagesFactory}

/**
  * Object for common protocol with spray
  */
object CommonProtocol extends DefaultJsonProtocol{

  /**
   * `jsonFormat2` builds the format from the companion's `apply` and the field names, so the N in
   * `jsonFormatN` must equal the case class's field count. A format must be in implicit scope here
   * for every field type.
   */
  implicit val CNCAPITokenFormat: RootJsonFormat[CNCAPIToken] = jsonFormat2(CNCAPIToken)
  implicit val OperatorAPITokenFormat: RootJsonFormat[OperatorAPIToken] = jsonFormat2(OperatorAPIToken)
  /**
   * A single-field wrapper around a command type; the field's format comes from the command-type
   * objects further down, which, being objects, can be referenced before their position in the
   * file.
   */
  implicit val CNCCommandTypeHolderFormat: RootJsonFormat[CNCCommandTypeHolder] = jsonFormat1(CNCCommandTypeHolder)
  implicit val OperatorCommandTypeHolderFormat: RootJsonFormat[OperatorCommandTypeHolder] = jsonFormat1(OperatorCommandTypeHolder)
  implicit val APIServerCommandTypeHolderFormat: RootJsonFormat[APIServerCommandTypeHolder] = jsonFormat1(APIServerCommandTypeHolder)
  /**
   * spray-json provides derived formats for up to 22 fields, so adding fields to these
   * configuration classes, the larger being 20, has limited headroom.
   */
  implicit val CNCConfigurationFormat: RootJsonFormat[CNCConfiguration] = jsonFormat13(CNCConfiguration)
  implicit val ApplicationTrackingProfileFormat: RootJsonFormat[ApplicationTrackingProfile] = jsonFormat4(ApplicationTrackingProfile)
  implicit val OperatorConfigurationFormat: RootJsonFormat[OperatorConfiguration] = jsonFormat20(OperatorConfiguration)
  implicit val ReportStateFormat: RootJsonFormat[ReportState] = jsonFormat3(ReportState)
  /**
   * Declared after `ReportStateFormat` because a `jsonFormatN` call captures the implicit formats
   * it needs when this val is initialised, and a val declared later would still be null then.
   */
  implicit val ReportFormat: RootJsonFormat[Report] = jsonFormat16(Report)
  implicit val AddressFormat: RootJsonFormat[Address] = jsonFormat14(Address)
  implicit val UserExtraDataFormat: RootJsonFormat[UserExtraData] = jsonFormat4(UserExtraData)
  /**
   * Placed after the address and extra-data formats, following the same top-to-bottom
   * initialisation rule as the other derived vals.
   */
  implicit val UserFormat: RootJsonFormat[User] = jsonFormat17(User)
  implicit val ReportStatisticsFormat: RootJsonFormat[ReportStatistics] = jsonFormat5(ReportStatistics)
  implicit val CPEUserFormat: RootJsonFormat[CPEUser] = jsonFormat5(CPEUser)
  implicit val FullReportFormat: RootJsonFormat[FullReport] = jsonFormat5(FullReport)
  implicit val ConnectionFormat: RootJsonFormat[Connection] = jsonFormat4(Connection)
  implicit val LocationFormat: RootJsonFormat[Location] = jsonFormat3(Location)

  implicit val DeviceInfoFormat: RootJsonFormat[DeviceInfo] = jsonFormat7(DeviceInfo)
  implicit val AuthorityFormat: RootJsonFormat[Authority] = jsonFormat4(Authority)
  implicit val ReportUserEventDataFormat: RootJsonFormat[ReportUserEventData] = jsonFormat5(ReportUserEventData)
  /**
   * Comes after the event-data format above so that the data format is already initialised when
   * this one captures it.
   */
  implicit val ReportUserEventFormat: RootJsonFormat[ReportUserEvent] = jsonFormat4(ReportUserEvent)
  implicit val BasicUserEventFormat: RootJsonFormat[BasicUserEvent] = jsonFormat3(BasicUserEvent)

  /**
   * Response and token formats are plain derived formats with no custom logic.
   */
  implicit val BaseHttpResponseFormat: RootJsonFormat[BaseHttpResponse] = jsonFormat2(BaseHttpResponse)
  implicit val TokenFormat: RootJsonFormat[Token] = jsonFormat3(Token)

  /**
   * Uses the enumeration id as the JSON value, for example an environment with id 1 becomes `1`.
   */
  implicit object EnvironmentMapper extends RootJsonFormat[CNCEnvironmentType.CNCEnvironmentType] {
    def write(environment: CNCEnvironmentType.CNCEnvironmentType) : JsValue = JsNumber(environment.id)

    def read(json: JsValue) : CNCEnvironmentType.CNCEnvironmentType = json match {
      // `toInt` truncates a fractional number, so 1.9 reads as id 1; an id with no enumeration
      // value makes `Enumeration.apply` throw `NoSuchElementException` rather than a
      // `DeserializationException`.
      case JsNumber(environment) => CNCEnvironmentType(environment.toInt)
      case something => throw new DeserializationException(s"CNCEnvironment int expected, recieved $something")
    }
  }

  /**
   * Same numeric-id scheme as `EnvironmentMapper`; only `JsNumber` input is accepted.
   */
  implicit object EventTypeFormat extends RootJsonFormat[EventType.EventType] {
    def write(eventType: EventType.EventType): JsValue = JsNumber(eventType.id)

    def read(json: JsValue): EventType.EventType = json match {
      case JsNumber(eventType) =>
        EventType(eventType.toInt)
      case something =>
        throw new DeserializationException(s"EventType int expected, recieved $something")
    }
  }

  /**
   * Writes the numeric id but reads either form, so both `2` and a value's exact name deserialize.
   */
  implicit object UserTypeFormat extends RootJsonFormat[UserType.UserType] {
    def write(userType: UserType.UserType): JsValue = JsNumber(userType.id)

    def read(json: JsValue): UserType.UserType = json match {
      case JsNumber(userType) =>
        UserType(userType.toInt)
      case JsString(userType) =>
        // `withName` needs an exact, case-sensitive match of the value's `toString`; any other
        // string throws `NoSuchElementException`.
        UserType.withName(userType)
      case something =>
        throw new DeserializationException(s"UserType int expected, recieved $something")
    }
  }

  /**
   * Unlike most enumerations here, roles are written and read by name, so renaming a role value
   * changes the JSON form.
   */
  implicit object CPEUserRoleFormat extends RootJsonFormat[CPEUserRole.CPEUserRole] {
    def write(cpeUserRole: CPEUserRole.CPEUserRole): JsValue = JsString(cpeUserRole.toString)

    def read(json: JsValue): CPEUserRole.CPEUserRole = json match {
      case JsString(cpeUserRole) =>
        CPEUserRole.withName(cpeUserRole)
      case something =>
        throw new DeserializationException(s"CPEUserRole int expected, recieved $something")
    }
  }

  /**
   * Numeric id only; a string input falls to the exception branch.
   */
  implicit object CNCTypeFormat extends RootJsonFormat[CNCType.CNCType] {
    def write(cncType: CNCType.CNCType): JsValue = JsNumber(cncType.id)

    def read(json: JsValue): CNCType.CNCType = json match {
      case JsNumber(cncType) =>
        CNCType(cncType.toInt)
      case something =>
        throw new DeserializationException(s"CNCType int expected, recieved $something")
    }
  }

  /**
   * Accepts a numeric id or an exact value name, like `UserTypeFormat`, while writing always
   * produces the id.
   */
  implicit object ReportTypeFormat extends RootJsonFormat[ReportType.ReportType] {
    def write(reportType: ReportType.ReportType): JsValue = JsNumber(reportType.id)

    def read(json: JsValue): ReportType.ReportType = json match {
      case JsNumber(reportType) =>
        ReportType(reportType.toInt)
      case JsString(reportType) =>
        ReportType.withName(reportType)
      case _ =>
        throw new DeserializationException(s"ReportType int or string expected, recieved $json")
    }
  }

  /**
   * Report status, event state, resolution, state and link types all use the same numeric-id
   * scheme and reject non-numbers.
   */
  implicit object ReportStatusFormat extends RootJsonFormat[ReportStatus.ReportStatus] {
    def write(reportStatus: ReportStatus.ReportStatus): JsValue = JsNumber(reportStatus.id)

    def read(json: JsValue): ReportStatus.ReportStatus = json match {
      case JsNumber(reportStatus) =>
        ReportStatus(reportStatus.toInt)
      case something =>
        throw new DeserializationException(s"ReportStatus int expected, recieved $something")
    }
  }

  implicit object EventStateTypeFormat extends RootJsonFormat[EventStateType.EventStateType] {
    def write(eventStateType: EventStateType.EventStateType): JsValue = JsNumber(eventStateType.id)

    def read(json: JsValue): EventStateType.EventStateType = json match {
      case JsNumber(eventStateType) =>
        EventStateType(eventStateType.toInt)
      case something =>
        throw new DeserializationException(s"EventStateType int expected, recieved $something")
    }
  }

  implicit object ResolutionTypeFormat extends RootJsonFormat[ResolutionType.ResolutionType] {
    def write(resolutionType: ResolutionType.ResolutionType): JsValue = JsNumber(resolutionType.id)

    def read(json: JsValue): ResolutionType.ResolutionType = json match {
      case JsNumber(resolutionType) =>
        ResolutionType(resolutionType.toInt)
      case something =>
        throw new DeserializationException(s"ResolutionType int expected, recieved $something")
    }
  }

  implicit object StateTypeFormat extends RootJsonFormat[StateType.StateType] {
    def write(stateType: StateType.StateType): JsValue = JsNumber(stateType.id)

    def read(json: JsValue): StateType.StateType = json match {
      case JsNumber(stateType) =>
        StateType(stateType.toInt)
      case something =>
        throw new DeserializationException(s"StateType int expected, recieved $something")
    }
  }

  implicit object LinkTypeFormat extends RootJsonFormat[LinkType.LinkType] {
    def write(linkType: LinkType.LinkType): JsValue = JsNumber(linkType.id)
    def read(json: JsValue) = json match {
      case JsNumber(linkType) => LinkType(linkType.toInt)
      case something =>
        throw new DeserializationException(s"LinkType int expected, recieved $something")
    }
  }

  /**
   * Encodes the instant as milliseconds since the Unix epoch, so `0` stands for 1970-01-01T00:00Z.
   */
  implicit object DateJsonFormat extends RootJsonFormat[DateTime] {
    override def write(obj: DateTime) = JsNumber(obj.getMillis)
    override def read(json: JsValue) : DateTime = json match {
      // `new DateTime(long)` places the instant in the JVM's default time zone, so the instant is
      // kept across a round trip but the zone may differ.
      case JsNumber(time) => new DateTime(time.toLong)
      case something =>
        throw new DeserializationException(s"Error cannot parse time, recieved $something")
    }
  }

  /**
   * Address, gender and locale types are read and written as numeric ids, the same way as the
   * other enumerations.
   */
  implicit object AddressTypeFormat extends RootJsonFormat[AddressType.AddressType] {
    def write(addressType: AddressType.AddressType): JsValue = JsNumber(addressType.id)
    def read(json: JsValue) = json match {
      case JsNumber(addressType) => AddressType(addressType.toInt)
      case something =>
        throw new DeserializationException(s"AddressType int expected, recieved $something")
    }
  }

  implicit object GenderTypeFormat extends RootJsonFormat[GenderType.GenderType] {
    def write(genderType: GenderType.GenderType): JsValue = JsNumber(genderType.id)
    def read(json: JsValue) = json match {
      case JsNumber(genderType) => GenderType(genderType.toInt)
      case something =>
        throw new DeserializationException(s"GenderType int expected, recieved $something")
    }
  }

  implicit object LocaleTypeFormat extends RootJsonFormat[LocaleType.LocaleType] {
    def write(localeType: LocaleType.LocaleType): JsValue = JsNumber(localeType.id)
    def read(json: JsValue) = json match {
      case JsNumber(localeType) => LocaleType(localeType.toInt)
      case something =>
        throw new DeserializationException(s"LocaleType int expected, recieved $something")
    }
  }

  /**
   * The three command-type formats below also feed the single-field holder formats declared near
   * the top.
   */
  implicit object APIServerCommandTypeFormat extends RootJsonFormat[APIServerCommandType.APIServerCommandType] {
    def write(apiServerCommandType: APIServerCommandType.APIServerCommandType): JsValue = JsNumber(apiServerCommandType.id)
    def read(json: JsValue) = json match {
      case JsNumber(apiServerCommandType) => APIServerCommandType(apiServerCommandType.toInt)
      case something =>
        throw new DeserializationException(s"APIServerCommandType int expected, recieved $something")
    }
  }

  implicit object OperatorCommandTypeFormat extends RootJsonFormat[OperatorCommandType.OperatorCommandType] {
    def write(operatorCommandType: OperatorCommandType.OperatorCommandType): JsValue = JsNumber(operatorCommandType.id)
    def read(json: JsValue) = json match {
      case JsNumber(operatorCommandType) => OperatorCommandType(operatorCommandType.toInt)
      case something =>
        throw new DeserializationException(s"OperatorCommandType int expected, recieved $something")
    }
  }

  implicit object CNCCommandTypeFormat extends RootJsonFormat[CNCCommandType.CNCCommandType] {
    def write(cncCommandType: CNCCommandType.CNCCommandType): JsValue = JsNumber(cncCommandType.id)
    def read(json: JsValue) = json match {
      case JsNumber(cncCommandType) => CNCCommandType(cncCommandType.toInt)
      case something =>
        throw new DeserializationException(s"CNCCommandType JsNumber expected, recieved $something")
    }
  }

  /**
   * Numeric id only, like the other enumeration formats.
   */
  implicit object MobilePlatformTypeFormat extends RootJsonFormat[MobilePlatformType.MobilePlatformType] {
    def write(mobilePlatformType: MobilePlatformType.MobilePlatformType): JsValue = JsNumber(mobilePlatformType.id)
    def read(json: JsValue) = json match {
      case JsNumber(mobilePlatformType) => MobilePlatformType(mobilePlatformType.toInt)
      case something =>
        throw new DeserializationException(s"MobilePlatformType JsNumber expected, recieved $something")
    }
  }

  /**
   * Written as one id, so each value is a single enumeration member rather than a set of flags.
   */
  implicit object UserDisabilitiesFormat extends RootJsonFormat[UserDisabilities.UserDisabilities] {
    def write(userDisabilities: UserDisabilities.UserDisabilities): JsValue = JsNumber(userDisabilities.id)
    def read(json: JsValue) = json match {
      case JsNumber(userDisabilities) => UserDisabilities(userDisabilities.toInt)
      case something =>
        throw new DeserializationException(s"UserDisabilities JsNumber expected, recieved $something")
    }
  }

  implicit object UserPrivacyStatusFormat extends RootJsonFormat[UserPrivacyStatus.UserPrivacyStatus] {
    def write(userPrivacyStatus: UserPrivacyStatus.UserPrivacyStatus): JsValue = JsNumber(userPrivacyStatus.id)
    def read(json: JsValue) = json match {
      case JsNumber(userPrivacyStatus) => UserPrivacyStatus(userPrivacyStatus.toInt)
      case something =>
        throw new DeserializationException(s"UserPrivacyStatus int expected, recieved $something")
    }
  }

  implicit object UserEventTypeFormat extends RootJsonFormat[UserEventType.UserEventType] {
    def write(userEventType: UserEventType.UserEventType): JsValue = JsNumber(userEventType.id)
    def read(json: JsValue) = json match {
      case JsNumber(userEventType) => UserEventType(userEventType.toInt)
      case something =>
        throw new DeserializationException(s"UserEventType JsNumber expected, recieved $something")
    }
  }

  /**
   * Writing defers to the event's own `getJson`, so the output shape is defined by each event
   * class, not here.
   */
  implicit object UserEventFormat extends RootJsonFormat[UserEvent] {
    def write(userEvent: UserEvent) = userEvent.getJson
    def read(json: JsValue): UserEvent = {
      // `asJsObject` throws `DeserializationException` for non-object input, and `head` throws if
      // the `userEventType` field is absent. The type read here picks the concrete class: for
      // example, a REPORT id gives `ReportUserEvent`.
      json.asJsObject.getFields("userEventType").head.convertTo[UserEventType.UserEventType] match {
        case UserEventType.REPORT => json.convertTo[ReportUserEvent]
        // Instant-message and watch-me events share `BasicUserEvent`; any other event type matches
        // no case and raises `MatchError`.
        case UserEventType.INSTANT_MESSAGE | UserEventType.WATCHME => json.convertTo[BasicUserEvent]
      }
    }
  }

  /**
   * Numeric id only, like the other enumeration formats.
   */
  implicit object ReportClientTypeFormat extends RootJsonFormat[ReportClientType.ReportClientType] {
    def write(reportClientType: ReportClientType.ReportClientType): JsValue = JsNumber(reportClientType.id)
    def read(json: JsValue) = json match {
      case JsNumber(reportClientType) => ReportClientType(reportClientType.toInt)
      case something =>
        throw new DeserializationException(s"ReportClientType int expected, recieved $something")
    }
  }

  /**
   * Writing uses the message's own `getJson`. Reading turns the parsed value back into compact
   * JSON text and lets `MessagesFactory` choose the concrete `Message`.
   */
  implicit object MessageFormat extends RootJsonFormat[Message] {
    def write(message: Message) = message.getJson()
    def read(jsValue: JsValue) = {
      MessagesFactory.getMessageFromData(jsValue.toString())
    }
  }

  /**
   * Exit reasons travel as value names, so the JSON depends on the enumeration's `toString`
   * values.
   */
  implicit object ExitQueueReasonFormat extends RootJsonFormat[ExitQueueReason.ExitQueueReason] {
    def write(exitQueueReason: ExitQueueReason.ExitQueueReason): JsString = JsString(exitQueueReason.toString)

    def read(jsValue: JsValue): ExitQueueReason.ExitQueueReason = jsValue match {
      // Only exact names resolve; an unknown string makes `withName` throw
      // `NoSuchElementException`, and a non-string input throws `DeserializationException`.
      case JsString(exitQueueReason) => ExitQueueReason.withName(exitQueueReason)
      case _ =>
        throw new DeserializationException(s"ExitQueueReasonFormat expect String value, recieved $jsValue")
    }
  }

}
