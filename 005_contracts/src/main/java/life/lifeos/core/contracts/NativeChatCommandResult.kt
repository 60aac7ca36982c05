package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// Closed family of command results; variants without a known decoder are kept as raw JSON.
@Serializable(with = NativeChatCommandResultSerializer::class)
sealed interface NativeChatCommandResult {

    /**
     * The whole result stays in raw, with no typed fields extracted.
     */
    data class Unknown(
        val raw: JsonElement,
    ) : NativeChatCommandResult
}
