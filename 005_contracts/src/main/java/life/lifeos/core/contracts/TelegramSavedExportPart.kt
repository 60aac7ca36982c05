/*
 * Defines the sealed export part type, whose JSON goes through a custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = TelegramSavedExportPartSerializer::class)
sealed interface TelegramSavedExportPart {
    /**
     * Holds a part only as its raw JSON element.
     */
    data class Unknown(val raw: JsonElement) : TelegramSavedExportPart
}
