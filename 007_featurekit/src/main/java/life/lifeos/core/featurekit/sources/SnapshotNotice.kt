package life.lifeos.core.featurekit.sources

import java.time.Instant
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.SnapshotFallout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerLine
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalSectionRoot
import life.lifeos.core.featurekit.connection.ReloadOnRecovery
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.sync.alerts.isConnectionFailure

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

/**
 * Turns a [SnapshotNotice] into a banner. [testId] suffixes every element
 * the banner produces.
 */
@Composable
public fun SnapshotNoticeBanner(
    notice: SnapshotNotice,
    testId: String,
    retry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Retry once connectivity returns, unless a reload is already running.
    ReloadOnRecovery(notice.offline && !notice.busy, retry)

    // The section's root reports connection failures itself; repeating one
    // here would double-report it.
    if (notice.failure.isConnectionFailure && LocalSectionRoot.current) return

    // The saved-at line appears only while offline. When online, or when no saved time is known,
    // the banner has no extras.
    val saved = notice.savedAt
        ?.takeIf { notice.offline }
        ?.let { savedAt ->
            BannerLine(
                text = SnapshotNotice.saved(rememberTimeFormat(), savedAt),
                testId = "$testId-saved",
            )
        }
    // While busy, the action label switches to the refreshing text. It returns to the retry label
    // once the reload ends.
    val title = when {
        notice.busy -> text(StringKeys.nativeRoomListRefreshing)
        else -> text(StringKeys.commonRetry)
    }
    Banner(
        text = when {
            // Offline takes precedence over a refusal. When both apply, the banner shows the
            // offline text with warning tone, not the refusal with error tone.
            notice.offline -> text(StringKeys.nativeTasksSourcesOffline)
            else -> notice.refusal
        },
        testId = testId,
        modifier = modifier,
        tone = when {
            notice.offline -> BannerTone.Warning
            else -> BannerTone.Error
        },
        action = when {
            // Only offer a retry where the failure allows one.
            notice.failure.mayOfferRetry -> BannerAction(
                title = title,
                testId = "$testId-retry",
                busy = notice.busy,
                onClick = retry,
            ).flowing()
            else -> null
        },
        lines = listOfNotNull(saved),
    )
}
