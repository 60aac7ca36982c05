package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = UiActionSerializer::class)
sealed interface UiAction {
    data object ShareLocation : UiAction
    /** An action of unrecognised shape, kept as its raw JSON. */
    data class Unknown(val raw: JsonElement) : UiAction

    companion object {
    }
}
