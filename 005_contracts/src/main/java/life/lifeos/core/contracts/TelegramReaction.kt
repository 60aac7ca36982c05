package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Один emoji-счётчик реакций на сообщении. */
@Serializable
data class TelegramReaction(
    val chosen: Boolean,
    val count: Long,
    val emoji: String,
)
