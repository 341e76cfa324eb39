package zennolia.framework.model.rps

import org.joda.time.DateTime

/**
  * Defines a single fingerprint, captured by the [[User]], in the specified [[Address]].
  */
case class Fingerprint(id: Option[Long] = None,
                       //Fingerprint ID
                       captureTime: Option[DateTime] = None,
                       //Date and time when fingerprint capture is complete
                       userID: Option[Int] = None,
                       //ID of the User to capture fingerprint
                       longitude: Option[Double] = None,
                       //Longitude of the position, measured with position provider
                       latitude: Option[Double] = None,
                       //Latitude of the position, measured with position provider
                       provider: Option[String] = None,
                       //Name of the position provider
                       accuracy: Option[Float] = None,
                       //Accuracy radius
                       addressID: Option[Long] = None,
                       //ID of the guessed address
                       deviceInfoID: Option[Long] = None,
                       //ID of the device info
                       triggersSnapshotID: Option[Long] = None //ID of the triggers snapshot from the guessed address
                      )
