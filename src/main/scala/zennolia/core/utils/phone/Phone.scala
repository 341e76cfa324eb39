/*
 * Parses and validates phone numbers with libphonenumber and wraps the valid ones in Phone.
 * getPhone normalises the input and parses it with an optional region. It keeps the result only if
 * it is valid for that region, or valid anywhere when no region is given, and the other lookups
 * build on getPhone. Region codes are upper-cased on the way in and lower-cased on the way out.
 */
package zennolia.core.utils.phone

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.google.i18n.phonenumbers.{PhoneNumberUtil, Phonenumber}
import collection.JavaConverters._

import scala.util.Try

object Phone {

  private val m_phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance

  def supportedRegions = {
    m_phoneNumberUtil.getSupportedRegions.asScala
  }

  def getPhone(number: String, countryShortName: Option[String] = None): Option[Phone] = {
    val fixedNumber = unifyPhoneNumber(number, countryShortName)
    // A parse exception and a failed validity check both end as None, so callers see an Option and
    // never an exception.
    val phone = parsePhoneNumber(fixedNumber, countryShortName).filter(isNumberValidInCountry(countryShortName))

    phone.map(new Phone(_))
  }

  def isPhoneNumberValid(number: String, countryShortName: Option[String] = None): Boolean = {
    getPhone(number, countryShortName).isDefined
  }

  def getCountryShortNameForNumber(number: String): Option[String] = {
    getPhone(number).map(_.countryShortName)
  }

  private def unifyCountryShortName(countryShortName: Option[String]) = {
    countryShortName.map(_.toUpperCase())
  }

  /**
   * With a region the number passes through untouched so national forms can parse. Without one the
   * parser needs a leading "+" to find the country code, so " 15551234567" becomes "+15551234567".
   */
  private def unifyPhoneNumber(number: String, countryShortName: Option[String]): String = {
    if (countryShortName.isDefined) {
      // national format
      number
    } else {
      // if international format, we need the "+" sign
      val trimmedNumber = number.trim

      if (trimmedNumber.startsWith("+")) {
        trimmedNumber
      } else {
        // assuming missing "+" sign
        s"+$trimmedNumber"
      }
    }
  }

  /**
   * A None region becomes null, which libphonenumber accepts only for numbers starting with "+".
   * Otherwise parse throws, and Try turns that into None.
   */
  private def parsePhoneNumber(number: String, countryShortName: Option[String] = None): Option[Phonenumber.PhoneNumber] = {
    Try {
      m_phoneNumberUtil.parse(number, unifyCountryShortName(countryShortName).orNull)
    }.toOption
  }

  private def isNumberValidInCountry(countryShortNameOption: Option[String]): (Phonenumber.PhoneNumber) => Boolean = { phoneNumber =>
    unifyCountryShortName(countryShortNameOption) match {
      case Some(countryShortName) =>
        m_phoneNumberUtil.isValidNumberForRegion(phoneNumber, countryShortName)

      case None =>
        m_phoneNumberUtil.isValidNumber(phoneNumber)
    }
  }

}

class Phone private (m_phoneNumber: PhoneNumber) {

  /**
   * E.164 gives the "+", the country code and the national digits with no separators.
   */
  override def toString(): String = Phone.m_phoneNumberUtil.format(m_phoneNumber, PhoneNumberFormat.E164)

  def toPhoneNumber = m_phoneNumber

  /**
   * This is lower-cased, unlike the upper-case region used for parsing, and it is the value
   * getCountryShortNameForNumber returns.
   */
  def countryShortName = Phone.m_phoneNumberUtil.getRegionCodeForNumber(m_phoneNumber).toLowerCase()

  def countryCode = m_phoneNumber.getCountryCode

  def nationalNumber = m_phoneNumber.getNationalNumber

}
