package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiNode

/**
 * What one read of a UiTree sees: the checked tree, its host, its state, the optional live
 * session, and whether the tree is [locked].
 */
class UiScope(
    val tree: CheckedUiTree,
    val host: UiTreeHost,
    val state: UiTreeState,
    val live: UiLiveSession? = null,
    applied: Boolean = false,
) {
    /** True when the tree is stateful and has already been applied. */
    val locked: Boolean = applied && tree.stateful

    /**
     * Whether a node is hidden: only while the live session is reading, for a [PLATED] node type
     * whose id is bound by the session's program.
     */
    fun hides(node: UiNode): Boolean {
        // Without a live session nothing is hidden, so bindings are never consulted.
        val live = live ?: return false
        // Reading alone is not enough: the node type must be plated and its id bound.
        return live.reading && node.type in PLATED && node.id in live.program.bindings
    }
}
