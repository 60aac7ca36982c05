package life.lifeos.feature.studio.model

import life.lifeos.core.contracts.CreateMediaJob
import life.lifeos.core.contracts.MediaCapability
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.contracts.contractJson

/**
 * A job about to be launched (Studio), checked locally against the capability's limits.
 */
data class GenerationDraft(
    val kind: MediaKind,
    val prompt: String = "",
    val aspect: String? = null,
    val duration: String = "",
    val model: String? = null,
) {
    /** What [check] wants fixed before a job may start. */
    data class Violations(
        val promptMissing: Boolean = false,
        /** Set to the capability's limit when a video's duration is outside `1..limit`. */
        val durationLimit: Int? = null,
    ) {
        /**
         * Any set field means the draft must not start yet.
         */
        val any: Boolean get() = promptMissing || durationLimit != null
    }

    /**
     * Only a video has a duration, so both check and body depend on this.
     */
    val hasDuration: Boolean get() = kind == MediaKind.Video

    /** Client-side bounds, so a job the server would refuse is never started. */
    fun check(capability: MediaCapability): Violations {
        // If this limit is below 1, the range 1..limit is empty and every video duration is
        // flagged.
        val limit = capability.maxDurationSeconds.toInt()
        // Blank or non-numeric text gives null, which counts as out of range for a video.
        val seconds = duration.trim().toIntOrNull()
        // Example with limit 10: "12" or "abc" gives durationLimit 10, " 8 " passes; non-videos
        // never get a duration limit.
        return Violations(
            promptMissing = prompt.isBlank(),
            durationLimit = limit.takeIf { hasDuration && (seconds == null || seconds !in 1..limit) },
        )
    }

    /** The request body for launching this draft in [roomId]; only a video carries a duration. */
    fun body(roomId: String, clientRequestId: String): CreateMediaJob {
        // This does not validate the draft: text that does not parse, or any non-video draft,
        // sends a null duration.
        val seconds = duration.trim().toLongOrNull().takeIf { hasDuration }
        // Only the prompt is trimmed; aspect and model are passed through unchanged.
        return CreateMediaJob(
            aspectRatio = aspect,
            clientRequestId = clientRequestId,
            durationSeconds = seconds,
            kind = kind,
            model = model,
            prompt = prompt.trim(),
            roomId = roomId,
        )
    }

    /** This draft's request body as JSON, with an empty client request id. */
    fun intent(roomId: String): String =
        contractJson.encodeToString(CreateMediaJob.serializer(), body(roomId, ""))

    companion object {
        /**
         * The settings a screen opens with: the preferred aspect when offered, otherwise the
         * first one, and for a video the capability's longest duration.
         */
        fun starting(kind: MediaKind, capability: MediaCapability): GenerationDraft {
            // Each kind has its preferred aspect: videos 16:9, everything else 1:1.
            val defaultAspect = if (kind == MediaKind.Video) "16:9" else "1:1"
            return GenerationDraft(
                kind = kind,
                aspect = when {
                    // With no aspect ratios offered, the aspect stays null.
                    defaultAspect in capability.aspectRatios -> defaultAspect
                    else -> capability.aspectRatios.firstOrNull()
                },
                duration = if (kind == MediaKind.Video) capability.maxDurationSeconds.toInt().toString() else "",
            )
        }

        /** Pre-filled from an existing job, for a near-identical relaunch. */
        fun of(job: CreateMediaJob): GenerationDraft = GenerationDraft(
            kind = job.kind,
            prompt = job.prompt ?: "",
            aspect = job.aspectRatio,
            duration = job.durationSeconds?.toString() ?: "",
            model = job.model,
        )
    }
}
