package life.lifeos.core.featurekit.sources

import java.time.Instant
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.SnapshotFallout

/**
 * What a screen says instead of the truth it could not fetch: the failure, when the
 * snapshot shown was saved, and the refusal text.
 *
 * One value rather than a display string, so each screen keeps its own voice while the cases stay
 * in one place.
 */
class SnapshotNotice(
    val failure: ApiError,
    val savedAt: Instant?,
    val refusal: String,
    val busy: Boolean = false,
) {
    /**
     * Recomputed from failure on every read, so this follows however SnapshotFallout classifies
     * the failure.
     */
    val offline: Boolean get() = SnapshotFallout.of(failure) == SnapshotFallout.Offline

    companion object {
        /** How old the snapshot being shown is. Same-day reads as the clock time;
         *  anything older says which day. */
        fun saved(format: TimeFormat, savedAt: Instant): String {
            // Both strings take the clock time; the older-snapshot string adds the day as well.
            val time = mapOf("time" to format.clock(savedAt))
            return when {
                // Compared with format.now, not the system clock, so a supplied time source
                // decides what counts as today.
                format.isSameDay(savedAt, format.now) ->
                    format.localizer.text(StringKeys.nativeTasksSourcesSavedAt, time)
                else ->
                    format.localizer.text(
                        StringKeys.nativeTasksSourcesSavedOn,
                        time + ("date" to format.dayMonth(savedAt)),
                    )
            }
        }
    }
}
