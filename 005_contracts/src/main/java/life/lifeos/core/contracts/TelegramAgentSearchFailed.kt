/*
 * Serializable record of a failed agent search for an account, with optional chat, failure text
 * and failure details, plus a required saved flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class TelegramAgentSearchFailed(
    public val accountId: String,
    @EncodeDefault public val chatId: String? = null,
    @EncodeDefault public val failure: String? = null,
    @EncodeDefault public val failureDetails: TelegramFailureDetails? = null,
    public val saved: Boolean,
) : TelegramAgentSearch
