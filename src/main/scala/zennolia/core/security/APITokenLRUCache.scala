/*
 * Access-ordered LinkedHashMap that evicts the least recently used entry once an insert makes size
 * exceed cacheSize.
 */
package zennolia.core.security

import java.util

class APITokenLRUCache[K, V](cacheSize: Int) extends util.LinkedHashMap[K, V](cacheSize, 0.75f, true) {

  override def removeEldestEntry(eldest: java.util.Map.Entry[K, V]): Boolean = size() > cacheSize

}
