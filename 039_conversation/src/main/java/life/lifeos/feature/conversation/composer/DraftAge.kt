package life.lifeos.feature.conversation.composer

import java.time.Duration
import java.time.Instant

/**
 * Whether an uploaded attachment has been ready long enough that it should be
 * uploaded again.
 */
object DraftAge {

    /** How long a ready draft is trusted before it counts as stale. */
    val RENEW_AFTER: Duration = Duration.ofHours(20)

    fun isStale(
        draft: AttachmentDraft,
        now: Instant,
    ): Boolean {
        // Drafts not yet Ready are never stale.
        val ready = (draft.state as? AttachmentDraft.State.Ready)?.readyAt ?: return false
        // Exactly 20 hours after readyAt already counts as stale.
        return Duration.between(ready, now) >= RENEW_AFTER
    }
}
