package life.lifeos.core.artifacts

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.UiAction

/** Recognises a `shareLocation` action carried as a raw [UiAction.Unknown]. */
internal object UiShareLocation {
    /** The wire type of the action. */
    const val TYPE: String = "shareLocation"

    /** Whether [step] is an unknown action whose raw `type` is the string [TYPE]. */
    fun matches(step: UiAction): Boolean {
        // Any known action, or a raw payload that is not a JSON object, never matches.
        val raw = (step as? UiAction.Unknown)?.raw as? JsonObject ?: return false
        val kind = raw["type"] as? JsonPrimitive ?: return false
        // isString rejects an unquoted primitive with the same content.
        return kind.isString && kind.content == TYPE
    }
}
