/*
 * Serializable TelegramCommandResult pairing a peer string with a kind value whose encoding
 * TelegramOpenedChatKindSerializer controls.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramOpenedChat(
    @SerialName("kind")
    @Serializable(with = TelegramOpenedChatKindSerializer::class) val kind: TelegramOpenedChatKind,
    @SerialName("peer")
    val peer: String,
) : TelegramCommandResult
