/*
 * Serializable TelegramAgentGroupAction variant with a required account ID and two optional
 * failure fields, one plain text and one structured, but no chat ID.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class TelegramAgentGroupActionFailed(
    @SerialName("accountId") val accountId: String,
    @SerialName("failure") @EncodeDefault val failure: String? = null,
    @SerialName("failureDetails") @EncodeDefault val failureDetails: TelegramFailureDetails? = null,
) : TelegramAgentGroupAction
