package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Result for create_channel.
@Serializable
data class TelegramChannelCreated(
    @SerialName("invitees") val invitees: List<TelegramMemberInvitee>,
    @SerialName("kind") @EncodeDefault val kind: String = "create_channel",
    @SerialName("peer") val peer: String,
) : TelegramCommandResult
