/*
 * Models the chat command catalog as a closed set of states, read and written through a custom
 * serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = NativeChatCommandCatalogStateSerializer::class)
sealed interface NativeChatCommandCatalogState {
    data object Unavailable : NativeChatCommandCatalogState
    data class Unknown(val raw: JsonElement) : NativeChatCommandCatalogState
}
