/*
 * Pairs a matched message with its room as one serializable search result.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * voice defaults to null, so a payload without that key still decodes.
 */
@Serializable data class MessageSearchHit(@SerialName("message") val message: MessageSearchHitMessage, @SerialName("room") val room: RoomInfo, @SerialName("voice") val voice: Boolean? = null)
