/*
 * Serializable command result carrying a saved peer's messages and a more flag, with kind written
 * out as saved_history.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes kind appear in output even though it keeps its default value.
 */
@Serializable
data class TelegramSavedHistory(
    @EncodeDefault
    val kind: String = "saved_history",
    @Serializable(with = TolerantListSerializer::class)
    val messages: List<TelegramMessage>,
    val more: Boolean,
    val savedPeer: String,
) : TelegramCommandResult
