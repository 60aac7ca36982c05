/*
 * Serializable wrapper carrying a list of message markers with reply counts.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class MessageMarkers(
    val messages: List<MessageMarkerWithReplyCount>
)
