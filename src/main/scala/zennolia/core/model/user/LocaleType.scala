package zennolia.core.model.user

/**
 * Defines various languages that can be used to show a report content.
 *
 */
object LocaleType extends Enumeration {

  type LocaleType = Value

  val en, he, fr, es, pt = Value

  /**
   * Returns the direction property of a locale.
   *
   * @param locale the locale which direction property is requested.
   *
   * @return a string of the reading direction for the specified locale.
   */
  def getDirectionString(locale: LocaleType): String =
    // Only he gets the right-to-left mark; every other locale, including newly added ones, gets
    // the left-to-right mark.
    if (he == locale) "\u200F" else "\u200E"

  /**
   * Returns the locale of a local option. If the option is not defined returns the default locale.
   *
   * @param localeOption the option holding locale.
   *
   * @return if the option is not defined returns the default locale (en), otherwise - the option's locale.
   */
  def getLocale(localeOption: Option[LocaleType]): LocaleType =
    localeOption match {
      case Some(locale) => locale
      // An absent locale falls back to en.
      case _ => en
    }

}
