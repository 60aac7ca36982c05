/*
 * Carries the `failed` state of an account's members projection, keyed by accountId, with optional
 * failure text and details.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class TelegramAgentMembersFailed(
    @SerialName("accountId") val accountId: String,
    @SerialName("failure") @EncodeDefault val failure: String? = null,
    @SerialName("failureDetails") @EncodeDefault val failureDetails: TelegramFailureDetails? = null,
) : TelegramAgentMembers
