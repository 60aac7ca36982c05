/*
 * Serializable record pairing a MessageReaction with its Long count and a mine flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageReactionTally(
    @SerialName("count")
    val count: Long,
    @SerialName("emoji")
    val emoji: MessageReaction,
    @SerialName("mine")
    val mine: Boolean,
)
