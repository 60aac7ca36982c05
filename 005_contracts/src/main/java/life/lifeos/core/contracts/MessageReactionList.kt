/*
 * Pairs one message id with its reaction entries, serialized under the keys messageId and
 * reactions.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageReactionList(
    @SerialName("messageId")
    val messageId: String,
    @SerialName("reactions")
    val reactions: List<MessageReactionPeople>,
)
