package life.lifeos.core.featurekit.sources

import androidx.compose.runtime.Composable
import life.lifeos.core.sync.alerts.isConnectionFailure

/**
 * A stale-data notice.
 *
 * The rule:
 *   - Connection failure → show the snapshot notice banner with [retry].
 *   - Anything else → show [refused].
 */
@Composable
fun StaleNotice(
    notice: SnapshotNotice,
    testId: String,
    retry: () -> Unit,
    refused: @Composable () -> Unit,
) {
    // Only connection failures get the banner and retry. Other failures get the caller's content,
    // which is not passed the notice.
    if (notice.failure.isConnectionFailure()) {
        SnapshotNoticeBanner(notice = notice, testId = testId, retry = retry)
    } else {
        refused()
    }
}
