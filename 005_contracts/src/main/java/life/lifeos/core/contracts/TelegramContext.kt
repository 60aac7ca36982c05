/*
 * Command result carrying messages for a target, plus an optional more flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramContext(
    @EncodeDefault
    val kind: String = "context",
    @Serializable(with = TolerantListSerializer::class)
    val messages: List<TelegramMessage>,
    val more: Boolean? = null,
    val target: Long,
) : TelegramCommandResult
