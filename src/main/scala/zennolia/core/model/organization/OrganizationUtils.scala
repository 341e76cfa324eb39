/*
 * Looks up localized organization text in a nested map keyed by organization ID, then locale, then
 * text key, and builds organization image URLs. Name translation is the generic text lookup with
 * one fixed key. Each level of the lookup throws when its key is missing rather than returning a
 * default.
 */
package zennolia.core.model.organization

import zennolia.core.base.LocalizedStrings
import zennolia.core.exceptions.OrganizationIDNotFoundException
import zennolia.core.model.organization.OrganizationResourceTypes.OrganizationResourceTypes
import zennolia.core.model.user.LocaleType.LocaleType

object OrganizationUtils {

  @throws[Exception]
  @throws[OrganizationIDNotFoundException]
  def translateOrganizationName(organizationIDOption: Option[Int],
                                       localeTypeOption: Option[LocaleType],
                                       organizationsNames: Map[Int, Map[String, Map[String, String]]]): String = {
    translateOrganizationText(organizationIDOption, localeTypeOption, LocalizedStrings.ORGANIZATION_SERVER_NAME, organizationsNames)
  }

  @throws[Exception]
  @throws[OrganizationIDNotFoundException]
  def translateOrganizationText(organizationIDOption: Option[Int], localeTypeOption: Option[LocaleType], key: String, organizationsNames: Map[Int, Map[String, Map[String, String]]]): String = {
    // With no locale given, the lookup falls back to "en"; the locale's string form must match the
    // map's locale keys exactly.
    val locale: String = localeTypeOption.map(_.toString).getOrElse("en")
    organizationIDOption match {
      case Some(organizationID) =>
        organizationsNames.get(organizationID) match {
          case Some(organizationMap) =>
            organizationMap.get(locale) match {
              case Some(localeMap) =>
                localeMap.get(key) match {
                  case Some(name) => name
                  case None       => throw new Exception(s"'$key' not found in organizations names map")
                }
              case None => throw new Exception(s"locale '$locale' not found in organizations names map")
            }
          // Only an unknown organization ID raises the dedicated exception type; every other
          // missing level throws a plain Exception.
          case None => throw new OrganizationIDNotFoundException(s"organization id '$organizationID' not found in organizations names map")
        }
      case None => throw new Exception("authority's organization id is not defined")
    }
  }

  /**
   * For prefix "img", ID 7 and CHAT the result is "img/7_xxhdpi_chat.png", so the prefix should
   * have no trailing slash.
   */
  def getOrganizationImageUrl(urlPrefix: String, organizationID: Int, resourceType: OrganizationResourceTypes): String = {
    val DEFAULT_ORGANIZATION_IMAGE_SIZE = "xxhdpi"
    "%s/%d_%s_%s.png".format(urlPrefix, organizationID, DEFAULT_ORGANIZATION_IMAGE_SIZE, resourceType)
  }

}
