package life.lifeos.core.artifacts

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import life.lifeos.core.contracts.UiAction
import life.lifeos.core.contracts.UiActionReset
import life.lifeos.core.contracts.UiActionSet
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.contracts.UiTree

/** Cross-node tree invariants: declared `state` ↔ `bind` pairing and no two fields sharing a bind. */
object UiTreeBindings {
    /** Field node types that bind a value, mapped to whether the bound value must be a flag. */
    val fields: Map<String, Boolean> =
        mapOf("Input" to false, "Select" to false, "DatePicker" to false, "Switch" to true, "Checkbox" to true)

    /** Declared state as render-ready values; null when anything fails to resolve (malformed
     *  primitive, element not a primitive at all). */
    fun values(tree: UiTree): Map<String, UiValue>? {
        val raw = tree.state.orEmpty()
        val resolved = raw.mapNotNull { (name, element) -> value(element)?.let { name to it } }.toMap()
        // mapNotNull drops entries whose value fails to resolve, so a size shortfall means at
        // least one declared entry was malformed. Keys come from a map, so toMap cannot merge
        // duplicates.
        return resolved.takeIf { it.size == raw.size }
    }

    fun valid(tree: UiTree): Boolean {
        val state = values(tree) ?: return false
        // Only field types are bind-checked. Because of this filter, fits can call getValue on the
        // node type without a missing-key failure.
        val bound = tree.nodes.filter { it.type in fields }
        if (bound.any { !fits(it, state) }) return false
        // Every bound field needs its own name, and the bound names must equal the declared state
        // keys exactly. So no state entry is left unbound, and no field reads an undeclared one.
        val binds = bound.map { it.bind }
        return binds.size == binds.toSet().size &&
            binds.toSet() == state.keys &&
            tree.nodes.all { it.action.orEmpty().all { step -> stepFits(step, state) } }
    }

    /** Null means the element isn't a string or boolean JSON primitive. */
    fun value(element: JsonElement): UiValue? {
        val primitive = element as? JsonPrimitive ?: return null
        if (primitive.isString) return UiValue.Text(primitive.content)
        // Numbers and JSON null are not strings, and booleanOrNull gives null for them, so they
        // are rejected.
        return UiValue.Flag(primitive.booleanOrNull ?: return null)
    }

    /** A set step's value kind must match the targeted bind's declared kind; a reset step may
     *  only target declared binds. */
    private fun stepFits(step: UiAction, state: Map<String, UiValue>): Boolean = when (step) {
        is UiActionSet -> state[step.target]?.let { target ->
            val resolved = value(step.value)
            // Compares only the variant (Text vs Flag), not the content. A string set on a Switch
            // bind fails.
            resolved != null && resolved.javaClass == target.javaClass
        } == true
        is UiActionReset -> step.targets.all(state::containsKey)
        else -> true
    }

    private fun fits(node: UiNode, state: Map<String, UiValue>): Boolean {
        // A field type without a bind, or bound to an undeclared name, fails the whole tree.
        val name = node.bind ?: return false
        val value = state[name] ?: return false
        return (value is UiValue.Flag) == fields.getValue(node.type)
    }
}
