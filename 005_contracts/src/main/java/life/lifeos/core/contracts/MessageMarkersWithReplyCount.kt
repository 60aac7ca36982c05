/*
 * Same shape as MessageMarkers: one serializable list of reply-counted markers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class MessageMarkersWithReplyCount(
    val messages: List<MessageMarkerWithReplyCount>
)
