package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Одна запись из списка инвайти.
 *
 * [failure] и [peer] кодируются всегда, даже когда равны null.
 */
@Serializable
data class TelegramMemberInvitee(
    @SerialName("failure") @EncodeDefault val failure: String? = null,
    @SerialName("invitee") val invitee: String,
    @SerialName("peer") @EncodeDefault val peer: String? = null,
)
