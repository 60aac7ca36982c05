package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Request to start a Telegram login; [Unknown] keeps the raw JSON of payloads
 * that match no known variant.
 */
@Serializable(with = StartTelegramLoginSerializer::class)
sealed interface StartTelegramLogin {
    data class Unknown(val raw: JsonElement) : StartTelegramLogin
}
