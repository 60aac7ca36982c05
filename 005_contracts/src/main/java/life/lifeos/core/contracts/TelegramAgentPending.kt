/*
 * Serializable search state whose state field defaults to "pending" and, through EncodeDefault, is
 * still written when left at that default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentPending(
    @EncodeDefault val state: String = "pending",
) : TelegramAgentSearchState
