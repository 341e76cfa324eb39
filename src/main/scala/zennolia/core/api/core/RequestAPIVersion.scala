/*
 * Lets a request carry an optional API version, kept in a mutable field excluded from
 * serialization.
 */
package zennolia.core.api.core

import zennolia.core.configuration.APIVersion

trait RequestAPIVersion {

  /**
   * Starts as None until setAPIVersion replaces it.
   */
  @transient var m_apiVersion: Option[APIVersion.APIVersion] = None

  def getAPIVersion: Option[APIVersion.APIVersion] = m_apiVersion

  def setAPIVersion(apiVersion: Option[APIVersion.APIVersion]) = {
    m_apiVersion = apiVersion
  }
}
