package zennolia.core.work

import zennolia.core.exceptions.ThrowableHolder

/**
  * Marker for work that is performed by actors in the system.
  */
trait Work extends ThrowableHolder {

}
