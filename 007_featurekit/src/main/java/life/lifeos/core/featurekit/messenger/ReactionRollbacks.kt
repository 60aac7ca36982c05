package life.lifeos.core.featurekit.messenger

import life.lifeos.core.featurekit.Notices
import life.lifeos.core.sync.PendingReaction
import life.lifeos.core.sync.ReactionRollback

/** Apply a reaction rollback: drop the pending reaction ([rollBack]), refresh the
 *  derived state ([invalidate]), then raise an error notice on the shared [Notices]
 *  channel, keyed by the rollback's reason code. No logging here. View‑free. */
public class ReactionRollbacks(
    private val rollBack: suspend (PendingReaction) -> Unit,
    private val invalidate: suspend () -> Unit,
    private val notices: Notices,
) {
    public suspend fun handle(rollback: ReactionRollback) {
        // Order matters: the pending reaction is dropped before invalidating, so the refreshed
        // state no longer contains it.
        rollBack(rollback.pending)
        invalidate()
        // A reason code r yields the notice key "reaction_rolled_back_r".
        notices.fail("reaction_rolled_back_${rollback.reason}", rollback.error)
    }
}
