/*
 * Loads one JSON resource of user-facing strings per locale when LocalizedStrings is first used,
 * then serves those strings by locale. LocalizedStrings builds one LocaleStrings for each
 * LocaleType value, and looks each one up by locale.id. Each LocaleStrings reads its resource
 * through CommonStrings and decodes it into a StringsHolder using the spray-json formats in
 * StringsProtocol. It also copies the string fields of instantMessages.reporting into a map keyed
 * by authority symbol. A missing key or a wrongly typed field makes construction throw.
 */
package zennolia.core.base

import zennolia.core.model.user.LocaleType
import LocaleType.LocaleType

import scala.collection.mutable
import scala.io.{Codec, Source}

import spray.json._
import spray.json.DefaultJsonProtocol._

case class ReportingsStringsHolder(reportingTo: String, endReport: String, default: String)

case class InstantMessagesStringsHolder(reporting: ReportingsStringsHolder)

case class StringsHolder(sentConnectionRequest: String, approvedConnectionRequest: String, addedToConnections: String, instantMessages: InstantMessagesStringsHolder)

case class TwoLinesStringsHolder(firstLine: String, secondLine: String){
  def getAsStringWithLineSeparator(): String ={
    // Joins the lines with the platform line separator, so the result is "\r\n"-separated on
    // Windows and "\n"-separated elsewhere.
    CommonStrings.convertMultipleStringsToMultipleRowsString(firstLine, secondLine)
  }
}

case class ThreeLinesStringsHolder(firstLine: String, secondLine: String, thirdLine: String){
  def getAsStringWithLineSeparator(): String ={
    CommonStrings.convertMultipleStringsToMultipleRowsString(firstLine, secondLine, thirdLine)
  }
}

object StringsProtocol extends DefaultJsonProtocol {
  implicit val ReportingsStringsHolderFormat = jsonFormat3(ReportingsStringsHolder)
  implicit val InstantMessagesStringsHolderFormat = jsonFormat1(InstantMessagesStringsHolder)
  implicit val TwoLinesStringsHolderFormat = jsonFormat2(TwoLinesStringsHolder)
  implicit val ThreeLinesStringsHolderFormat = jsonFormat3(ThreeLinesStringsHolder)
  /**
   * Implicit vals in an object are initialised top to bottom, so this must stay below the nested
   * formats it captures; moved above them, it would pick up uninitialised nulls.
   */
  implicit val StringsHolderFormat = jsonFormat4(StringsHolder)
}

object LocalizedStrings{

  val ORGANIZATION_SERVER_NAME = "name_server"

  // one LocaleStrings per locale, indexed by the locale's id
  val localeStringsListBuffer = new mutable.ArrayBuffer[LocaleStrings]()
  // Array position must equal locale.id, so this relies on values yielding ids 0, 1, 2 in order
  // with no gaps.
  LocaleType.values.foreach(value => localeStringsListBuffer += new LocaleStrings(value.toString))

  val localeStringsArray = localeStringsListBuffer.toArray

  import StringsProtocol._

  def sentConnectionRequest(locale: LocaleType = LocaleType.en):String = {
    localeStringsArray(locale.id).stringsHolder.sentConnectionRequest
  }

  def approvedConnectionRequest(locale: LocaleType = LocaleType.en):String = {
    localeStringsArray(locale.id).stringsHolder.approvedConnectionRequest
  }

  def addedToConnections(locale: LocaleType = LocaleType.en):String = {
    localeStringsArray(locale.id).stringsHolder.addedToConnections
  }

  def instantReportingTo(locale: LocaleType = LocaleType.en):String = {
    localeStringsArray(locale.id).stringsHolder.instantMessages.reporting.reportingTo
  }

  def reportingAuthority(authorityName:String, locale: LocaleType = LocaleType.en): String = {
    localeStringsArray(locale.id).reportingAuthority(authorityName)
  }

  def endReport(authorityName:String, reportID: Long, locale: LocaleType = LocaleType.en): String ={
    localeStringsArray(locale.id).endReportOfAuthority(authorityName, reportID)
  }

  def endReportOfOrganization(organizationName:String, reportID: Long, locale: LocaleType = LocaleType.en): String ={
    localeStringsArray(locale.id).endReportOfOrganization(organizationName, reportID)
  }
}

class LocaleStrings(localeName: String){

  import StringsProtocol._

  val parsedJson = CommonStrings.buildParsedJsonFromResource("/strings/strings_"+ localeName + ".json")

  val instantMessagesJsObject = getJsObject(parsedJson.asJsObject, "instantMessages")
  val reportingToJsObject = getJsObject(instantMessagesJsObject, "reporting")

  val reportingToHashMap = new mutable.HashMap[String, String]()

  // Every string field of reporting lands in the map, including reportingTo, endReport and default
  // themselves; non-string values are logged to stderr and skipped.
  for(tuple <- reportingToJsObject.fields.toMap){
    tuple._2 match {
      case JsString(value) => reportingToHashMap.put(tuple._1, value)
      case _ => System.err.println("in Strings parsing value is not string " + tuple)
    }
  }

  /**
   * Decoding throws if any field of StringsHolder or its nested holders is absent or not a string.
   */
  val stringsHolder = parsedJson.convertTo[StringsHolder]

  def getJsObject(jsObject: JsObject, name: String): JsObject ={
    jsObject.fields(name).asJsObject
  }

  def reportingAuthority(authoritySymbol: String) = {
    // A symbol with no entry of its own falls back to the locale's default text rather than
    // failing.
    reportingToHashMap.getOrElse(authoritySymbol, stringsHolder.instantMessages.reporting.default)
  }

  def endReportOfAuthority(authoritySymbol: String, reportID: Long) = {
    val reportingAuthorityName = reportingAuthority(authoritySymbol)
    endReport(reportingAuthorityName, reportID)
  }

  def endReportOfOrganization(organizationName:String, reportID: Long) = {
    endReport(organizationName, reportID)
  }

  private def endReport(authorityName:String, reportID: Long) = {
    // The endReport pattern receives the name first and the Long id second, so the pattern must
    // match that order, for example %s then %d; a mismatch throws at call time.
    stringsHolder.instantMessages.reporting.endReport.format(authorityName,reportID)
  }
}

object CommonStrings{
  val EMPTY_STRING = ""

  val LINE_SEPARATOR = scala.util.Properties.lineSeparator
  val PRIVATE_NUMBER_STRING: String = "anonymous"

  def buildParsedJsonFromResource(fileFullPath: String): JsValue = {
    val codec = Codec("UTF-8")
    val source = Source.fromInputStream(getClass.getResourceAsStream(fileFullPath))(codec)
    // The finally block closes the stream even when reading fails; getLines strips the line ends,
    // and mkString puts platform separators back between the lines.
    val jsonString = try source.getLines().mkString(LINE_SEPARATOR) finally source.close()

    jsonString.parseJson
  }

  /**
   * Strings no longer than truncateSize come back whole; a negative size yields an empty string.
   */
  def truncatedString(string: String, truncateSize: Int = 2000) = string.take(truncateSize)

  def convertMultipleStringsToMultipleRowsString(lines: String*): String ={
    lines.mkString(LINE_SEPARATOR)
  }
}
