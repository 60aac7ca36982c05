package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The custom serializer decodes unrecognised variants into Unknown rather than failing.
 */
@Serializable(with = TelegramAgentInviteCreatedSerializer::class)
sealed interface TelegramAgentInviteCreated {
    // Keeps the raw JSON of a variant whose discriminator isn't recognised.
    data class Unknown(val raw: JsonElement) : TelegramAgentInviteCreated
}
