/*
 * Declares the sealed search-state type that TelegramAgentSearchStateSerializer reads and writes;
 * Unknown carries a raw JsonElement built by that serializer's unknown lambda.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = TelegramAgentSearchStateSerializer::class)
sealed interface TelegramAgentSearchState {
    data class Unknown(val raw: JsonElement) : TelegramAgentSearchState
    companion object {
    }
}
