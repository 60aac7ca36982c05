package life.lifeos.core.artifacts

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.contracts.UiTree
import life.lifeos.core.sync.UiLiveOwner

/**
 * Current [UiLiveSession]s, keyed by the [UiLiveOwner]'s key.
 */
class UiLiveSessions(
    private val routes: UiLiveRoutes,
    private val scope: CoroutineScope,
    private val clock: UiLiveClock = UiLiveClock.System,
) {
    /**
     * Entries are replaced but never removed, so each owner key keeps its latest session.
     */
    private val held = mutableMapOf<String, UiLiveSession>()

    /** [check] re-validates each fed snapshot; null unless [tree] is live. The owner's held session is reused while
     * its base equals [tree]'s tree; otherwise a fresh session replaces it, carrying over from the previous one. */
    fun session(
        roomId: String,
        owner: UiLiveOwner,
        tree: CheckedUiTree,
        check: (UiTree) -> CheckedUiTree?,
        language: String,
    ): UiLiveSession? {
        if (tree.live == null) return null
        val held = held[owner.key]
        // Reuse compares only the base tree, so a change of room or language alone keeps the old
        // runner.
        if (held != null && held.base == tree.tree) return held
        val fresh = UiLiveSession(
            base = tree.tree,
            initial = tree,
            check = check,
            ports = UiLivePorts(
                runner = routes.runner(roomId, owner, language),
                scope = scope,
                clock = clock,
            ),
        )
        // Carry from the outgoing session before the next line overwrites it; swapping the two
        // would lose that state.
        this.held[owner.key]?.let(fresh::carry)
        this.held[owner.key] = fresh
        return fresh
    }
}
