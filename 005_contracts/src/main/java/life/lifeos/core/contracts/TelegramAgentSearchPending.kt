/*
 * Serializable record of a pending agent search for an account, holding an optional chat and a
 * required saved flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * chatId is written even when left null.
 */
@Serializable
public data class TelegramAgentSearchPending(
    public val accountId: String,
    @EncodeDefault public val chatId: String? = null,
    public val saved: Boolean,
) : TelegramAgentSearch
