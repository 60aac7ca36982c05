package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Lookup tail is still in progress. */
@Serializable
public data class TelegramAgentPeerSearchPending(
    @SerialName("accountId")
    val accountId: String,
) : TelegramAgentPeerSearch
