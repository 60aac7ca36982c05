/*
 * Serializable failure outcome for an account with optional failure info.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps both null fields in the encoded output instead of omitting them.
 */
@Serializable
data class TelegramAgentOpenedChatFailed(
    val accountId: String,
    @EncodeDefault
    val failure: String? = null,
    @EncodeDefault
    val failureDetails: TelegramFailureDetails? = null,
) : TelegramAgentOpenedChat
