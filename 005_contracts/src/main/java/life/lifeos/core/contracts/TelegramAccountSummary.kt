package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramAccountSummary(
    @EncodeDefault val account: TelegramAccountIdentity? = null,
    val accountId: String,
    val agentAccessEnabled: Boolean? = null,
    val connectedAt: String,
    @EncodeDefault val failure: String? = null,
    val live: Boolean,
    val maxUploadBytes: Long? = null,
    val premium: Boolean? = null,
    val primary: Boolean? = null,
    val push: Boolean,
    @Serializable(with = TelegramAccountStateSerializer::class)
    val state: TelegramAccountState,
    val synced: Boolean,
    val unreadChats: Long,
)
