package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = UiActionSerializer::class)
sealed interface UiAction {
    data object ShareLocation : UiAction
    /** An action of unrecognised shape, kept as its raw JSON. */
    data class Unknown(val raw: JsonElement) : UiAction

    companion object {
        /**
         * Returns the serializer the annotation names, so explicit and annotation-driven lookups
         * agree.
         */
        fun serializer(): KSerializer<UiAction> = UiActionSerializer
    }
}
