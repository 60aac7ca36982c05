/*
 * Serializable failure result of creating a Telegram agent invite, keyed by account and without a
 * chat.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentInviteCreatedFailed(
    val accountId: String,
    @EncodeDefault
    val failure: String? = null,
    @EncodeDefault
    val failureDetails: TelegramFailureDetails? = null,
) : TelegramAgentInviteCreated
