/*
 * Failed variant of the TelegramAgentInvited union, with the account id plus an optional failure
 * message and details.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes both nullable fields appear in JSON even when null.
 */
@Serializable
data class TelegramAgentInvitedFailed(
    @SerialName("accountId") val accountId: String,
    @SerialName("failure") @EncodeDefault val failure: String? = null,
    @SerialName("failureDetails") @EncodeDefault val failureDetails: TelegramFailureDetails? = null,
) : TelegramAgentInvited
