package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiAction
import life.lifeos.core.contracts.UiActionRun
import life.lifeos.core.contracts.UiLiveBinding

/**
 * The live UI plan for one app: its queries, the mutation index, the live
 * bindings per node and the read targets.
 */
data class UiLiveProgram(
    val queries: List<UiLiveQueryPlan>,
    val mutations: Map<String, UiLiveMutationKind>,
    val bindings: Map<String, Map<String, UiLiveBinding>>,
    val reads: Set<String>,
) {
    /** The smallest refresh among the queries, or null when none declares one. */
    val refresh: Double?
        get() = queries.mapNotNull { it.refresh }.minOrNull()

    /**
     * The mutation kind of the first `run` step whose target is a known
     * mutation, or null when there is none.
     */
    fun mutation(steps: List<UiAction>): UiLiveMutationKind? = steps.firstNotNullOfOrNull {
        (it as? UiActionRun)?.target?.let(mutations::get)
    }

    /**
     * The source of the named query, or [UiLiveSource.Other] when no query
     * has that name.
     */
    fun source(query: String): UiLiveSource =
        queries.firstOrNull { it.name == query }?.source ?: UiLiveSource.Other
}
