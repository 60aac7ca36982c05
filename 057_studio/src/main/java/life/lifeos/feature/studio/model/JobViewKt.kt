/*
 * Turns one media job into the words and flags its card shows. Whether the status is queued,
 * dispatching or running decides most of it: that active test gates the activity, queue position,
 * failure reason, cancelling and relaunching, while a failure code in the quota set also blocks
 * relaunch.
 */
@file:JvmName("JobViewKt")

package life.lifeos.feature.studio.model

import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.MediaFailureCode
import life.lifeos.core.contracts.MediaJob
import life.lifeos.core.contracts.MediaJobStatus
import life.lifeos.core.strings.StringKeys

/**
 * Statuses counted as active; any other status, Completed included, counts as finished.
 */
private val ACTIVE: Set<MediaJobStatus> =
    setOf(MediaJobStatus.Queued, MediaJobStatus.Dispatching, MediaJobStatus.Running)

/** Codes that would fail identically on a relaunch. */
private val QUOTA: Set<MediaFailureCode> = setOf(
    MediaFailureCode.QuotaExhausted,
    MediaFailureCode.ProviderQuotaExhausted,
)

/**
 * The words and flags the screen shows for [job].
 */
fun jobView(job: MediaJob): JobView {
    // Every active-only field below reads this; a finished job with no failure, or with a code
    // outside the quota set, stays relaunchable.
    val active = job.status in ACTIVE
    return JobView(
        title = when (job.status) {
            // The three active statuses get their own titles; every other status falls back to its
            // generic words.
            MediaJobStatus.Queued -> Words(StringKeys.nativeStudioJobTitleQueued_vPcT2i0)
            MediaJobStatus.Dispatching -> Words(StringKeys.nativeStudioJobTitleDispatching_vPcT2i0)
            MediaJobStatus.Running -> Words(StringKeys.nativeStudioJobTitleRunning_vPcT2i0)
            else -> job.status.words()
        },
        kind = job.kind.words(),
        // Activity and queue position are shown only while the job is active.
        activity = job.progress?.activity?.takeIf { active }?.let { it.words() },
        queuedAhead = job.progress?.queuedAhead?.toInt()?.takeIf { active && it > 0 },
        outcome = when {
            active -> JobView.Outcome.Active
            job.status == MediaJobStatus.Completed -> JobView.Outcome.Stored
            else -> JobView.Outcome.Stopped
        },
        reason = job.failure?.let { failureWords(it.code) }?.takeUnless { active },
        canCancel = active && job.canCancel,
        mayHaveRun = job.failure?.retry == FailureRetry.Uncertain,
        canRelaunch = !active &&
            job.failure?.let { MediaFailureCode.of(it.code) } !in QUOTA,
    )
}
