/*
 * Record of one in-flight work: the work, resends made so far, and its resend deadline in epoch
 * milliseconds.
 */
package zennolia.core.actor

import zennolia.core.work.AtLeastOnceDeliveryWork

case class ActiveMessageItem(work: AtLeastOnceDeliveryWork, retryCount: Int, resendTimeout: Long)
