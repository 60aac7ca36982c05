/*
 * Represents the failed variant of TelegramAgentSearchState as a serializable record with an
 * optional failure message and optional details.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes serialization write state as "failed" even when it is left at its default
 * value.
 */
@Serializable
data class TelegramAgentFailed(
    @SerialName("failure") @EncodeDefault val failure: String? = null,
    @SerialName("failureDetails") @EncodeDefault val failureDetails: TelegramFailureDetails? = null,
    @SerialName("state") @EncodeDefault val state: String = "failed",
) : TelegramAgentSearchState
