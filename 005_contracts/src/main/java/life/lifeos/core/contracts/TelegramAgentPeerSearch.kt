/*
 * Declares the peer-search union, whose JSON always goes through
 * TelegramAgentPeerSearchSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = TelegramAgentPeerSearchSerializer::class)
sealed interface TelegramAgentPeerSearch {
    /**
     * Holds the raw JSON element as-is, with no typed fields.
     */
    data class Unknown(val raw: JsonElement) : TelegramAgentPeerSearch
}
