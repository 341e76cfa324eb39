/*
 * Marker trait grouping user event messages under the shared Message type.
 */
package zennolia.core.services.fdx.messages.events

import zennolia.core.services.fdx.messages.Message

trait UserEventMessage extends Message
