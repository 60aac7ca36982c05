package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Failed the lookup tail.
 */
@Serializable
public data class TelegramAgentPeerSearchFailed(
    @SerialName("accountId")
    val accountId: String,
    /** Plain failure summary. */
    @SerialName("failure")
    @EncodeDefault
    val failure: String? = null,
    /** Structured failure classification. */
    @SerialName("failureDetails")
    @EncodeDefault
    val failureDetails: TelegramFailureDetails? = null,
) : TelegramAgentPeerSearch
