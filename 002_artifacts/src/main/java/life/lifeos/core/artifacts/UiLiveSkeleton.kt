package life.lifeos.core.artifacts

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import life.lifeos.core.contracts.UiLiveArg
import life.lifeos.core.contracts.UiLiveBinding
import life.lifeos.core.contracts.UiTree

/**
 * Stub rows a bound collection holds before its query's data arrives, so the template [UiTree] renders at the size
 * the data will fill.
 */
object UiLiveSkeleton {

    /** The most stub rows a query's limit yields. */
    const val ROWS = 5

    /**
     * Exclusive upper bound: 999.5 passes as 999, while 1000 gives null.
     */
    private const val MOST_LIMIT = 1000.0

    /**
     * Used only when the base collection has no element to copy.
     */
    private const val STUB = "\u2014"

    /** The `limit` arg as a row count: a non-string number at least 1 and below [MOST_LIMIT], else null. */
    fun limit(args: Map<String, UiLiveArg>): Int? {
        // Objects, arrays and a missing arg all give null.
        val value = (args["limit"]?.value as? JsonPrimitive) ?: return null
        if (value.isString) return null
        val l = value.doubleOrNull
        // Fractions truncate, so 2.7 gives 2; 0.5 and NaN give null.
        return if (l != null && l >= 1 && l < MOST_LIMIT) l.toInt() else null
    }

    /**
     * Each bound node → a replacing `items` prop filled with copies of the base's first element — count = what [read]
     * already holds for the node, else the producing query's [UiLiveQueryPlan.limit] capped at [ROWS]. A node whose
     * base `items` isn't an array, with no count, or already holding at least that many elements keeps its props.
     */
    fun rows(
        base: UiTree,
        program: UiLiveProgram,
        read: Map<String, Int> = emptyMap(),
    ): Map<String, Map<String, JsonElement>> = program.bindings.mapNotNull { (id, props) ->
        val binding = props["items"] as? UiLiveBinding ?: return@mapNotNull null
        // The first node with the id wins; a missing node or non-array items skips the binding.
        val statics = base.nodes.firstOrNull { it.id == id }
            ?.props?.get("items") as? JsonArray ?: return@mapNotNull null
        // Example: with no read count, a query limit of 20 gives 5 rows; a read count of 8 gives
        // 8, uncapped.
        val repeat = read[id]
            ?: program.queries.firstOrNull { it.name == binding.query }?.limit?.coerceAtMost(ROWS)
            ?: return@mapNotNull null
        // Stubs only grow a collection and never shrink existing statics.
        if (statics.size >= repeat) return@mapNotNull null
        // Empty statics fall back to a placeholder stub.
        id to mapOf("items" to JsonArray(List(repeat) { statics.firstOrNull() ?: JsonPrimitive(STUB) }))
    }.toMap()
}
