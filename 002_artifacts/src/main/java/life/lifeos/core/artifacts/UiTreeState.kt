package life.lifeos.core.artifacts

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.saveable.Saver
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import life.lifeos.core.contracts.UiNode

/**
 * Per-instance local state for ONE mounted tree: each `bind`ed component reads and writes its
 * own slot, and a stateful button's `action.set` lands here. A `put` whose value has a
 * different shape than the slot's default is rejected.
 */
@Stable
class UiTreeState(
    private val initial: Map<String, UiValue>,
    private val fields: Map<String, UiNode> = emptyMap(),
) {
    /**
     * Defaults are copied in, so every slot starts populated; `initial` stays untouched and
     * remains the record of which slots exist.
     */
    private val values = mutableStateMapOf<String, UiValue>().apply { putAll(initial) }

    /**
     * An unset slot or one of another shape reads as "", never as an error.
     */
    fun text(name: String): String = (values[name] as? UiValue.Text)?.text ?: ""

    fun flag(name: String): Boolean = (values[name] as? UiValue.Flag)?.on ?: false

    /** False — and the value unchanged — for an unknown slot or a shape mismatch. */
    fun put(
        name: String,
        value: UiValue,
    ): Boolean {
        // Only slots with a default exist, so a `put` never adds a new name.
        val current = initial[name] ?: return false
        // Compares exact runtime classes: a Flag never lands in a Text slot.
        if (current.javaClass != value.javaClass) return false
        values[name] = value
        return true
    }

    fun reset(names: List<String>) {
        // Names without a default are skipped silently.
        for (name in names) initial[name]?.let { values[name] = it }
    }

    /** Every slot this tree owns, keyed in the order of its defaults. */
    fun snapshot(): Map<String, UiValue> = initial.keys.associateWith { values.getValue(it) }

    /** Whether [name] currently holds a legal value (false for an unknown slot). */
    fun isValid(name: String): Boolean {
        // A slot with no field rule attached counts as legal whenever it holds a value.
        val value = values[name] ?: return false
        return fields[name]?.let { UiFieldRules.accepts(it, value) } ?: true
    }

    /** True when every slot's value is legal. */
    fun isValid(): Boolean = initial.keys.all(::isValid)

    companion object {
        /** Seed one mounted [tree]'s defaults from its components. */
        fun of(tree: CheckedUiTree): UiTreeState =
            UiTreeState(
                initial = UiTreeBindings.values(tree.tree) ?: emptyMap(),
                fields =
                    tree.tree.nodes
                        .filter { it.type in UiTreeBindings.fields }
                        .mapNotNull { node -> node.bind?.let { it to node } }
                        .toMap(),
            )

        /**
         * The snapshot round-trips as a JSON object (`{"bind":value}`, decoded by
         * [UiTreeBindings.value]). Restore re-seeds from the tree and only accepts well-typed
         * saved slots.
         */
        fun saver(tree: CheckedUiTree): Saver<UiTreeState, String> =
            Saver(
                save = { state ->
                    JsonObject(state.snapshot().mapValues { it.value.json }).toString()
                },
                restore = { saved ->
                    of(tree).also { state ->
                        for ((name, raw) in Json.parseToJsonElement(saved).jsonObject) {
                            // A saved value that fails to decode, changed shape or names a
                            // vanished slot is dropped and keeps its default.
                            UiTreeBindings.value(raw)?.let { state.put(name, it) }
                        }
                    }
                },
            )
    }
}
