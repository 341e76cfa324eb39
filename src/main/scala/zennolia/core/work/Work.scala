package zennolia.core.work

/**
  * Marker for work that is performed by actors in the system.
  */
trait Work extends ThrowableHolder {

}
