package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The Unknown carrier preserves an additive future mode verbatim rather than
 * failing.
 */
@Serializable(with = NativeChatHistorySerializer::class)
sealed interface NativeChatHistory {
    /** Future/additive mode preserved verbatim without semantic interpretation. */
    data class Unknown(val raw: JsonElement) : NativeChatHistory
}
