/*
 * Result of a Telegram command, read through TelegramCommandResultSerializer; payloads it cannot
 * match are kept whole as raw JSON in Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = TelegramCommandResultSerializer::class)
sealed interface TelegramCommandResult {
    data class Unknown(val raw: JsonElement) : TelegramCommandResult
}
