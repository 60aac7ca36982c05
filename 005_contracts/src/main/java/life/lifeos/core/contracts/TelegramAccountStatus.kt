package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Status of one Telegram account. */
@Serializable
public data class TelegramAccountStatus(
    @SerialName("account")
    @EncodeDefault
    val account: TelegramAccountIdentity? = null,
    @SerialName("accountId")
    val accountId: String? = null,
    @SerialName("agentAccessEnabled")
    val agentAccessEnabled: Boolean? = null,
    @SerialName("failure")
    @EncodeDefault
    val failure: String? = null,
    @SerialName("live")
    val live: Boolean,
    @SerialName("login")
    @EncodeDefault
    val login: TelegramLogin? = null,
    @SerialName("push")
    val push: Boolean,
    @SerialName("state")
    @Serializable(with = TelegramAccountStateSerializer::class)
    val state: TelegramAccountState,
    @SerialName("synced")
    val synced: Boolean,
    @SerialName("unreadChats")
    val unreadChats: Long,
)
