/*
 * Loads the home-system client's localized UI strings from a JSON resource picked by locale,
 * decodes them into the nested holder case classes and exposes each string through an accessor.
 * The object's vals run top to bottom on first access: the locale is read, the resource path is
 * built from it, the JSON is parsed and then converted with the implicit formats declared above
 * it. The nested holders are pulled out last for the accessors. A few accessors fill format
 * placeholders, and one map pairs event state values with their labels.
 */
package zennolia.core.base

import zennolia.core.model.report.EventStateType
import zennolia.core.model.report.EventStateType.EventStateType
import zennolia.core.model.user.LocaleType
import spray.json._

import scala.util.Properties

/**
 * Field names double as JSON keys, because the jsonFormatN formats read and write by case class
 * field name, so renaming a field means renaming the key in every locale file.
 */
case class HomeSystemsStringsHolder(version: String,
                                        displayVersion: String,
                                        update: String,
                                        newVersionAvailable: String,
                                        noVideo: TwoLinesStringsHolder,
                                        noAddress: String,
                                        network: HomeSystemsNetworkStringsHolder,
                                        popup: HomeSystemsPopupStringsHolder,
                                        eventStateType: HomeSystemsEventStateTypeStringsHolder,
                                        phoneNumber: PhoneNumberStringsHolder)

case class HomeSystemsNetworkStringsHolder(networkError: String,
                                               networkErrorDescription: String)

case class HomeSystemsPopupStringsHolder(cancelButton: String,
                                             yesButton: String,
                                             updateAndRestartPopupTitle: String,
                                             updateAndRestartPopupHeader: String,
                                             updateAndRestartPopupRestartButton: String,
                                             exitPopupTitle: String,
                                             exitPopupHeader: String)

case class HomeSystemsEventStateTypeStringsHolder(fire: String,
                                                      medicalSickPerson: String,
                                                      medicalChocking: String,
                                                      medicalFallOrInjured: String,
                                                      policeShooting: String,
                                                      other: String)

case class PhoneNumberStringsHolder(privateNumber: String)

object LocalizedHomeSystemsStrings
    extends DefaultJsonProtocol {
  /**
   * These implicit vals must stay above the convertTo call. Object vals initialize in order, so a
   * format declared later would still be null when decoding runs. The nested formats also precede
   * jsonFormat10, which needs them in scope.
   */
  implicit val HomeSystemNetworkStringsHolderFormat = jsonFormat2(HomeSystemsNetworkStringsHolder)
  implicit val HomeSystemPopupStringsHolderFormat = jsonFormat7(HomeSystemsPopupStringsHolder)
  implicit val HomeSystemEventStateTypeStringsHolderFormat = jsonFormat6(HomeSystemsEventStateTypeStringsHolder)
  implicit val twoLinesStringsHolderFormat = jsonFormat2(TwoLinesStringsHolder)
  implicit val phoneNumberStringsHolderFormat = jsonFormat1(PhoneNumberStringsHolder)
  implicit val HomeSystemStringsHolderFormat = jsonFormat10(HomeSystemsStringsHolder)

  /**
   * Read once when the object initializes, so changing the property afterwards has no effect on
   * the loaded strings.
   */
  val locale: String = getLocale()
  /**
   * For locale "en" the resource path becomes "/home_system/strings_en.json".
   */
  val parsedJson: JsValue =
    CommonStrings.buildParsedJsonFromResource(s"/home_system/strings_${locale}.json")

  /**
   * A missing key or a non-string value makes spray-json throw here, which fails the object's
   * initialization.
   */
  val homeSystemsStringsHolder: HomeSystemsStringsHolder =
    parsedJson.convertTo[HomeSystemsStringsHolder]

  val networkStringsHolder = homeSystemsStringsHolder.network
  val popupStringsHolder = homeSystemsStringsHolder.popup
  val eventStateTypeStringsHolder = homeSystemsStringsHolder.eventStateType

  /**
   * Lookups with apply throw NoSuchElementException for an EventStateType that is not one of these
   * six keys; use get where that can happen.
   */
  val m_eventStateTypeMap: Map[EventStateType, String] = Map(
    EventStateType.FIRE -> eventStateTypeStringsHolder.fire,
    EventStateType.MEDICAL_SICK_PERSON -> eventStateTypeStringsHolder.medicalSickPerson,
    EventStateType.MEDICAL_CHOCKING -> eventStateTypeStringsHolder.medicalChocking,
    EventStateType.MEDICAL_FALL_OR_INJURED ->
      eventStateTypeStringsHolder.medicalFallOrInjured,
    EventStateType.POLICE_SHOOTING -> eventStateTypeStringsHolder.policeShooting,
    EventStateType.OTHER -> eventStateTypeStringsHolder.other
  )

  // Falls back to the en locale when the system property is not set
  def getLocale(): String = {
    val locale = sys.props("zennolia.locale")
    if (locale == null) {
      println(s"Using en locale as default")
      LocaleType.en.toString
    } else {
      locale
    }
  }

  def version(): String = homeSystemsStringsHolder.version
  def displayVersion(versionNumber: String): String =
    // Fills the template's placeholder with versionNumber, so the template "Version %s" with "2.1"
    // gives "Version 2.1". A template that asks for more arguments throws
    // MissingFormatArgumentException.
    homeSystemsStringsHolder.displayVersion.format(versionNumber)
  def update(): String = homeSystemsStringsHolder.update
  def newVersionAvailable(): String = homeSystemsStringsHolder.newVersionAvailable
  def noVideo(): String = homeSystemsStringsHolder.noVideo.getAsStringWithLineSeparator()
  def noAddress(): String = homeSystemsStringsHolder.noAddress
  def networkError(): String = networkStringsHolder.networkError
  def networkErrorDescription(): String = networkStringsHolder.networkErrorDescription

  def popupCancelButton(): String = popupStringsHolder.cancelButton
  def popupYesButton(): String = popupStringsHolder.yesButton
  def updateAndRestartPopupTitle(): String = popupStringsHolder.updateAndRestartPopupTitle
  def updateAndRestartPopupHeader(projectName: String): String =
    // The second argument is the platform line separator, so "%s updated.%sRestart?" with "App"
    // gives "App updated." and "Restart?" on separate lines.
    popupStringsHolder.updateAndRestartPopupHeader.format(projectName, Properties.lineSeparator)
  def updateAndRestartPopupRestartButton(): String = popupStringsHolder.updateAndRestartPopupRestartButton
  def exitPopupTitle(): String = popupStringsHolder.exitPopupTitle
  /**
   * Only projectName is passed, so this template may use just one placeholder.
   */
  def exitPopupHeader(projectName: String): String = popupStringsHolder.exitPopupHeader.format(projectName)

  /**
   * These return the same strings that m_eventStateTypeMap holds, for callers that already know
   * the type.
   */
  def eventStateTypeFire(): String = eventStateTypeStringsHolder.fire
  def eventStateTypeMedicalSickPerson(): String = eventStateTypeStringsHolder.medicalSickPerson
  def eventStateTypeMedicalChocking(): String = eventStateTypeStringsHolder.medicalChocking
  def eventStateTypeMedicalFallOrInjured(): String = eventStateTypeStringsHolder.medicalFallOrInjured
  def eventStateTypePoliceShooting(): String = eventStateTypeStringsHolder.policeShooting
  def eventStateTypeOther(): String = eventStateTypeStringsHolder.other

  def privateNumber(): String = homeSystemsStringsHolder.phoneNumber.privateNumber

}
