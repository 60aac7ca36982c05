/*
 * Serializable data type implementing TelegramAgentSearch, holding an account id, an optional chat
 * id, a list of hits, an optional nextBeforeMessageId and a saved flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes chatId and nextBeforeMessageId get encoded even when they hold their null
 * default, rather than being skipped.
 */
@Serializable
data class TelegramAgentSearchDone(
    @SerialName("accountId") val accountId: String,
    @SerialName("chatId") @EncodeDefault val chatId: String? = null,
    @SerialName("hits") val hits: List<TelegramAgentSearchDoneHitsItem>,
    @SerialName("nextBeforeMessageId") @EncodeDefault val nextBeforeMessageId: Double? = null,
    @SerialName("saved") val saved: Boolean,
) : TelegramAgentSearch
