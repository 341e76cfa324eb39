/*
 * Work that can give itself and its type as JSON values.
 */
package zennolia.core.work

import spray.json.JsValue

trait PersistanceWork extends Work {

  def getWorkAsJson(): JsValue

  def getWorkType(): JsValue
}
