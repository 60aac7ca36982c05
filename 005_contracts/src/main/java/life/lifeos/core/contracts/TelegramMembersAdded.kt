package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Result of the add_members command: the invitees it reports. */
@Serializable
data class TelegramMembersAdded(
    @SerialName("invitees") val invitees: List<TelegramMemberInvitee>,
    @SerialName("kind") @EncodeDefault val kind: String = "add_members",
) : TelegramCommandResult
