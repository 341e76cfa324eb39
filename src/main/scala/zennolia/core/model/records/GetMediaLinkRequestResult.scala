/*
 * Carries a media-link request's outcome as a status flag plus file URL string.
 */
package zennolia.core.model.records

case class GetMediaLinkRequestResult(
                                      status: Boolean,
                                      fileUrl: String
                                    )
