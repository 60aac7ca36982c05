/*
 * Serializable payload pairing a reaction, encoded via MessageReactionSerializer, with a mine
 * flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SetMessageReaction(
    @Serializable(with = MessageReactionSerializer::class) val emoji: MessageReaction,
    val mine: Boolean,
)
