/*
 * Group action type whose JSON form goes through a custom serializer rather than generated code.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = TelegramAgentGroupActionSerializer::class)
sealed interface TelegramAgentGroupAction {
    /**
     * Keeps the raw JSON element as given.
     */
    data class Unknown(val raw: JsonElement) : TelegramAgentGroupAction

    companion object {
    }
}
