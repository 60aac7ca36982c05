package life.lifeos.feature.administration.rules

import life.lifeos.core.contracts.QuotaUsagePreview
import life.lifeos.core.contracts.ResetQuota

/**
 * The confirmation draft without Android. The device cannot submit while
 * unconfirmed or while the reason is empty.
 */
internal data class QuotaResetDraft(
    val reason: String = "",
    val confirmed: Boolean = false,
    /** The gated intent: its request id is minted for the reviewed preview and
     * re-minted whenever the preview or the reason changes. */
    private val pending: QuotaResetAttempt? = null,
) {
    val trimmedReason: String get() = reason.trim()
    val canSubmit: Boolean get() = confirmed && trimmedReason.isNotEmpty()

    /** The reset for the preview the operator actually reviewed.
     *
     * Re-submitting the same reviewed intent reuses the pending request id. A
     * changed preview or a changed reason is a different intent and gets a fresh
     * id. */
    fun intent(
        preview: QuotaUsagePreview,
        newRequestId: () -> String,
    ): Pair<QuotaResetDraft, ResetQuota> {
        // The NUL separator keeps neighbouring fields from running together into one signature; a
        // null resetAt and an empty one sign the same.
        val signature = listOf(
            preview.period,
            preview.used.toString(),
            preview.resetAt.orEmpty(),
            trimmedReason,
        ).joinToString("\u0000")
        val pending = this.pending
        // Same preview and reason: keep the draft and return the stored input, so its request id
        // is sent again.
        if (pending != null && pending.signature == signature) return this to pending.input
        val input = ResetQuota(
            clientRequestId = newRequestId(),
            confirmed = true,
            expectedResetAt = preview.resetAt,
            expectedUsed = preview.used,
            period = preview.period,
            reason = trimmedReason,
        )
        // Storing the attempt is what lets the next identical call reuse this request id.
        return copy(pending = QuotaResetAttempt(signature, input)) to input
    }

    /** A stale refusal drops the pending intent, so the next review mints a new
     * request id. */
    fun refused(refusal: QuotaResetRefusal): QuotaResetDraft =
        if (refusal == QuotaResetRefusal.Stale) copy(pending = null) else this
}
