/*
 * Sealed search type whose encoding and decoding go through TelegramAgentSearchSerializer; the
 * Unknown case only holds a raw JSON element.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = TelegramAgentSearchSerializer::class)
sealed interface TelegramAgentSearch {
    data class Unknown(val raw: JsonElement) : TelegramAgentSearch
}
