package zennolia.core.model.user

/**
 * A connection between users as view by a certain source user.
 *
 */
case class Connection(user: Option[User], sourceID: Int, forwardLink: Option[LinkType.LinkType], backwardLink: Option[LinkType.LinkType]) {

}
