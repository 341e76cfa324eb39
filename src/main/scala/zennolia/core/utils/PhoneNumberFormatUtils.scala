/*
 * Normalises phone number strings for display and storage. A number is reformatted into E.164 only
 * when settings are given and the number is longer than their minimum length; otherwise it is
 * returned as it is. Other helpers strip everything but digits, add a leading plus sign, and swap
 * the private-number marker for its localized text.
 */
package zennolia.core.utils

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import zennolia.core.base.{CommonStrings, LocalizedHomeSystemsStrings}

import scala.util.Try

case class PhoneFormattingSettings(countryShortName: String, minimumFormattingLength: Int)

object PhoneNumberFormatUtils {

  /**
   * Keeps only digit characters, so "+1 (555) 010" becomes "1555010".
   */
  def cleanPhoneNumberSymbols(phoneNumber: String): String = {
    phoneNumber.filter(_.isDigit)
  }

  /**
   * With no settings there is no region to parse against, so the input is returned unchanged.
   */
  def getFormatedPhoneNumber(phoneNumber: String, phoneFormattingSettings: Option[PhoneFormattingSettings]): String = {
    phoneFormattingSettings match {
      case Some(settings) =>
        getFormatedPhoneNumber(phoneNumber, settings)
      case None =>
        phoneNumber
    }
  }

  def getFormatedPhoneNumber(phoneNumber: String, phoneFormattingSettings: PhoneFormattingSettings): String = {
    val phoneUtils = PhoneNumberUtil.getInstance()
    phoneFormattingSettings match {
      // The length check is strict: with a minimum of 5, "12345" is left as is and "123456" is
      // parsed. The country short name is upper-cased and used as the default region for numbers
      // without a country prefix.
      case PhoneFormattingSettings(countryShortName, minimmumPhoneFormatingLength) if phoneNumber.size > minimmumPhoneFormatingLength =>
        // Falls back to the raw number when it can't be parsed
        Try(phoneUtils.parse(phoneNumber, countryShortName.toUpperCase))
          .map(phoneUtils.format(_, PhoneNumberFormat.E164))
          .getOrElse(phoneNumber)
      case _ =>
        phoneNumber
    }
  }

  /**
   * Only an exact match of the private-number constant is replaced by localized text.
   */
  def getNormalizedNumber(phoneNumber: String): String = phoneNumber match {
    case CommonStrings.PRIVATE_NUMBER_STRING =>
      LocalizedHomeSystemsStrings.privateNumber()
    case _ =>
      phoneNumber
  }

  /**
   * Adds at most one plus sign, so a number already starting with "+" is unchanged.
   */
  def getPhoneNumberWithPlusSign(phoneNumber: String): String = {
    if (phoneNumber.startsWith("+"))
      phoneNumber
    else
      s"+$phoneNumber"
  }
}
