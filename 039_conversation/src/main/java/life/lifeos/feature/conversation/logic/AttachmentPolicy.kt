package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.featurekit.transfers.LargeUploads

/**
 * What may be attached to a message, and why not.
 *
 * The external-AI ceilings apply whenever the agent reads the files ([agentInput]).
 */
internal data class AttachmentPolicy(
    /**
     * Whether a video may be attached.
     */
    val allowVideo: Boolean,
    /**
     * Whether the agent reads these files. Only then do the external-AI ceilings apply.
     */
    val agentInput: Boolean,
    val maxFileBytes: Long = MAX_FILE_BYTES,
    /**
     * How many image bytes the agent reads. Null skips the image check entirely.
     */
    val agentImages: AgentImageBudget? = AgentImageBudget.Personal,
) {
    /**
     * The first rule [adding] breaks given [current], or null if it is all admissible.
     */
    fun refusal(adding: List<AttachmentCandidate>, current: List<AttachmentCandidate>): AttachmentRefusal? {
        // Base rules win; the image budget is only consulted once they all pass.
        baseRefusal(adding, current)?.let { return it }

        // Images are counted against the agent's image budget, across current and adding together.
        if (!agentInput) return null
        val budget = this.agentImages ?: return null
        if (budget.used(current + adding) <= budget.totalBytes) return null

        return AttachmentRefusal.AgentImages
    }

    /**
     * Which indices of [adding] to take when all of it will not fit.
     *
     * Non-images are always taken; images are taken in the user's order while they still fit in
     * the budget. If anything is left out, the refusal says so.
     */
    fun admission(adding: List<AttachmentCandidate>, current: List<AttachmentCandidate>): AttachmentAdmission {
        // A base refusal rejects the whole batch; partial admission applies only to the image
        // budget.
        baseRefusal(adding, current)?.let { return AttachmentAdmission(emptyList(), it) }

        val budget = agentImages
        // Without an image budget for the agent, everything that passed the base rules is taken.
        if (budget == null || !agentInput) return AttachmentAdmission(adding.indices.toList(), null)

        // Start from what current files and non-image additions already use, so images get only
        // what remains.
        var used = budget.used(current + adding.filterNot { it.agentKind == AgentFileKind.Image })

        // Greedy in the user's order: with 4 of 10 used, images of 7 and 3 skip the 7 (11 > 10)
        // but take the 3.
        val accepted = adding.indices.filter { index ->
            val candidate = adding[index]
            if (candidate.agentKind != AgentFileKind.Image) true
            else if (used + candidate.bytes <= budget.totalBytes) {
                used += candidate.bytes
                true
            } else false
        }

        // Non-images may still be accepted when every image is left out.
        val refusal = if (accepted.size < adding.size) AttachmentRefusal.AgentImagesPartial else null
        return AttachmentAdmission(accepted, refusal)
    }

    /**
     * Everything decidable without measuring an image: type, count, emptiness, and every ceiling
     * that does not depend on the image budget.
     */
    private fun baseRefusal(
        adding: List<AttachmentCandidate>,
        current: List<AttachmentCandidate>,
    ): AttachmentRefusal? {
        if (!allowVideo) {
            adding.firstOrNull { it.isVideo }?.let { return AttachmentRefusal.VideoOutsideMainRoom }
        }

        // The count covers files already attached plus new ones.
        if (adding.size + current.size > MAX_COUNT) return AttachmentRefusal.TooMany(current.size)

        adding.firstOrNull { it.bytes == 0L }?.let { return AttachmentRefusal.Empty(it.name) }

        if (agentInput) {
            // Agent ceilings are checked before maxFileBytes, so an agent-read file over 16 MiB
            // gets an agent refusal, not TooLarge.
            agentRefusal(adding, current)?.let { return it }
        }

        adding.firstOrNull { it.bytes > maxFileBytes }
            ?.let { return AttachmentRefusal.TooLarge(it.name, maxFileBytes) }

        return null
    }

    /**
     * The external-AI ceilings: per PDF, per file, and in total across [current] and [adding].
     */
    private fun agentRefusal(
        adding: List<AttachmentCandidate>,
        current: List<AttachmentCandidate>,
    ): AttachmentRefusal? {
        val all = current + adding
        // Already attached files are checked too, so one oversized existing file refuses any
        // addition.
        if (all.any { it.agentKind == AgentFileKind.Pdf && it.bytes > AGENT_PDF_BYTES }) {
            return AttachmentRefusal.AgentPdf
        }
        all.firstOrNull { it.bytes > AGENT_FILE_BYTES }
            ?.let { return if (it.isVideo) AttachmentRefusal.AgentVideo else AttachmentRefusal.AgentFile }
        // Three 12 MiB files total 36 MiB and are refused, though each is under the per-file
        // ceiling.
        if (all.sumOf { it.bytes } > AGENT_TOTAL_BYTES) return AttachmentRefusal.AgentTotal
        return null
    }

    companion object {
        const val MEBIBYTE = 1_048_576L
        const val MAX_COUNT = 10
        const val MAX_FILE_BYTES = 16 * MEBIBYTE

        /**
         * What the external AI itself can take: per file, per PDF and in total.
         */
        const val AGENT_FILE_BYTES = 16 * MEBIBYTE
        const val AGENT_PDF_BYTES = 8 * MEBIBYTE
        const val AGENT_TOTAL_BYTES = 32 * MEBIBYTE

        /**
         * The largest file the server can take: 4 GiB when upload sessions are enabled, otherwise
         * [MAX_FILE_BYTES].
         */
        fun maxFileBytes(large: LargeUploads?): Long =
            if (large?.enabled(ServerFeature.UploadSessions) == true) 4_294_967_296L
            else MAX_FILE_BYTES

        /** Whether a file that size goes up by session rather than by one request. */
        fun bySession(bytes: Long): Boolean = bytes > MAX_FILE_BYTES
    }
}
