package life.lifeos.core.artifacts

import kotlinx.serialization.json.JsonPrimitive

/**
 * One node value and its JSON shape: a string for [Text], a boolean for [Flag].
 */
sealed interface UiValue {
    /**
     * Rebuilt on every read from the wrapped value, so it cannot disagree with it.
     */
    val json: JsonPrimitive

    data class Text(val text: String) : UiValue {
        override val json: JsonPrimitive get() = JsonPrimitive(text)
    }

    data class Flag(val on: Boolean) : UiValue {
        override val json: JsonPrimitive get() = JsonPrimitive(on)
    }
}
