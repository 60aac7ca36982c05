/*
 * Serializable summary of one reaction: its emoji, written through MessageReactionSerializer, a
 * count, and the people who reacted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class MessageReactionPeople(
    val count: Long,
    @Serializable(with = MessageReactionSerializer::class)
    val emoji: MessageReaction,
    val people: List<MessageReactionPerson>,
)
