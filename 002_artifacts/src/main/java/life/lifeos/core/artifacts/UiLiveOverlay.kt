package life.lifeos.core.artifacts

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import life.lifeos.core.contracts.UiTree

/**
 * Overlays fetched live values on a UI tree.
 */
object UiLiveOverlay {

    /**
     * `base` with each live prop the fetched values fill overlaid. Props
     * with no fetched value keep their authored stub.
     */
    fun tree(base: UiTree, filled: Map<String, Map<String, JsonElement>>): UiTree {
        return base.copy(nodes = base.nodes.map { node ->
            val fields = filled[node.id] ?: return@map node
            val declared = node.live ?: return@map node
            // Only overlay fields the node declares as live.
            val overlay = fields.filterKeys { declared.containsKey(it) }
            node.copy(props = node.props + overlay)
        })
    }

    /**
     * Whether `value` keeps the type shape of the `stub` it fills. A null
     * value never fits; a missing or null stub accepts anything.
     */
    internal fun fits(stub: JsonElement?, value: JsonElement): Boolean = when {
        value is JsonNull -> false
        stub == null || stub is JsonNull -> true
        stub is JsonArray -> value is JsonArray &&
            (stub.isEmpty() || value.all { fits(stub.first(), it) })
        stub is JsonObject -> value is JsonObject &&
            stub.all { (key, provider) ->
                val member = value[key]
                // The value may carry extra members, but each stub member must be present.
                member != null && fits(provider, member)
            }
        // A primitive keeps the stub's kind: string, boolean or number.
        stub is JsonPrimitive && value is JsonPrimitive ->
            kind(stub) == kind(value)
        else -> false
    }

    private fun kind(primitive: JsonPrimitive): Int = when {
        primitive.isString -> 0
        // Strings are tested first, so a quoted "true" never counts as boolean.
        primitive.booleanOrNull != null -> 1
        else -> 2 // number
    }

    /**
     * Merges `incoming` values into `filled` one node at a time, in sorted
     * node order. A node's declared live values are admitted only when each
     * fits its stub and `check` accepts the resulting tree; otherwise
     * `refused` is set and the node is skipped.
     */
    fun merge(
        incoming: Map<String, Map<String, JsonElement>>,
        filled: Map<String, Map<String, JsonElement>>,
        base: UiTree,
        check: (UiTree) -> CheckedUiTree?,
    ): UiLiveMerge {
        var kept = filled
        var admitted: CheckedUiTree? = null
        var refused = false
        val nodes = base.nodes.associateBy { it.id }
        // Sorted order makes the outcome repeatable, since each node is checked against the nodes
        // kept before it.
        for (nodeId in incoming.keys.sorted()) {
            val node = nodes[nodeId] ?: continue
            val declared = node.live ?: continue
            val fields = incoming.getValue(nodeId).filterKeys { declared.containsKey(it) }
            // One field that does not fit refuses the whole node.
            if (fields.any { (name, value) -> !fits(node.props[name], value) }) {
                refused = true
                continue
            }
            // Fields already kept for this node stay, and incoming ones replace same-named ones.
            // For example, kept {a, b} plus incoming {b} keeps a and the new b.
            val next = kept + (nodeId to (kept[nodeId] ?: emptyMap()) + fields)
            val checked = check(tree(base, next))
            if (checked == null) {
                refused = true
                continue
            }
            kept = next
            // A refused node leaves both unchanged, so admitted is the check of the last accepted
            // state.
            admitted = checked
        }
        return UiLiveMerge(kept, admitted, refused)
    }
}
