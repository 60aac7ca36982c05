/*
 * A serializable Telegram command result for a joined invite, naming the peer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes "kind" to the output even at its default value, and that annotation needs
 * this experimental opt-in.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class TelegramInviteJoined(
    @SerialName("kind") @EncodeDefault val kind: String = "invite_join",
    @SerialName("peer") val peer: String,
) : TelegramCommandResult
