package life.lifeos.feature.conversation.composer

import java.time.Duration
import java.time.Instant
import life.lifeos.core.featurekit.files.PickedFile
import life.lifeos.core.strings.StringKeys

/**
 * Whether an uploaded attachment has been ready long enough that it should be
 * uploaded again.
 */
object DraftAge {

    /** How long a ready draft is trusted before it counts as stale. */
    val RENEW_AFTER: Duration = Duration.ofHours(20)

    internal fun isStale(
        draft: AttachmentDraft,
        now: Instant,
    ): Boolean {
        // Drafts not yet Ready are never stale.
        val ready = (draft.state as? AttachmentDraft.State.Ready)?.readyAt ?: return false
        // Exactly 20 hours after readyAt already counts as stale.
        return Duration.between(ready, now) >= RENEW_AFTER
    }
}

/**
 * Renews attachment drafts that have gone stale. A stale draft whose file is
 * still on disk is forgotten and added again as a fresh upload; one whose file
 * is gone is dropped, and the first of those is reported to the user by name.
 *
 * Returns whether any draft was stale.
 */
internal fun ComposerModel.renewStaleDrafts(): Boolean {
    // One instant is used so every draft is judged against the same time.
    val now = services.now()
    val stale = uploads.drafts.value.filter { DraftAge.isStale(it, now) }
    if (stale.isEmpty()) return false

    // Stale drafts are split by whether their file still exists on disk.
    val (renewable, gone) = stale.partition { it.file.isFile }
    // Forget every stale draft before re-adding the ones still on disk.
    stale.forEach { uploads.forget(it.id) }
    renewable.forEach { draft ->
        context.intake.hold(draft.file)
        uploads.add(PickedFile(draft.file, draft.name, draft.mime, draft.bytes))
    }
    // Only the first dropped draft is named, so the user sees one error however many were lost.
    gone.firstOrNull()?.let { lost ->
        fail(services.localizer.text(StringKeys.nativeAttachmentExpired, mapOf("name" to lost.name)))
    }
    services.logger.warning(
        "attachment_draft_stale",
        mapOf("room" to roomId, "renewed" to "${renewable.size}", "dropped" to "${gone.size}"),
    )
    return true
}
