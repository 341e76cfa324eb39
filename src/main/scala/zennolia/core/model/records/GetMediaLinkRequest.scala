/*
 * Holds the record ID and access token for a media-link request.
 */
package zennolia.core.model.records

case class GetMediaLinkRequest(
                                recordID: String,
                                accessToken: String
                              )
