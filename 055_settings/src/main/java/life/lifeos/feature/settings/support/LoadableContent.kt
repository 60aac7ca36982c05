package life.lifeos.feature.settings.support

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import java.time.Instant
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.SnapshotNoticeBanner
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure

/**
 * Content for a [ScreenState]-driven section.
 *
 * Loading shows the shared spinner, Loaded renders the content plus any stale banner, and Failed
 * shows offline or plain error/retry. A failed refresh with data is represented by [ScreenState.Loaded.staleBy].
 */
@Composable
internal fun <Value> LoadableContent(
    state: ScreenState<out Value>,
    placeholder: LoadPlaceholder,
    content: @Composable (Value) -> Unit,
) {
    when (state) {
        // Every placeholder tag derives from testId. With "sync" the states give "sync-loading",
        // "sync-offline", "sync-error", "sync-error-action", "sync-refresh-error" and
        // "sync-stale".
        ScreenState.Loading ->
            LoadingState(
                label = placeholder.loading,
                modifier = Modifier.heightIn(min = Metrics.actionRowHeight).testTag(placeholder.testId + "-loading"),
            )

        is ScreenState.Failed ->
            if (state.refusal.isConnectionFailure()) {
                // Connection failures show the offline notice instead of an error banner, and they
                // still offer retry.
                OfflineNotice(testId = placeholder.testId + "-offline", retry = placeholder.retry)
            } else {
                LoadFailureRow(failure = state.refusal, testId = placeholder.testId, retry = placeholder.retry)
            }

        is ScreenState.Loaded -> {
            // A stale notice is drawn above the content, and the cached content is still rendered
            // after it.
            state.staleBy?.let { StaleNotice(it, state.savedAt, placeholder) }
            content(state.content)
        }
    }
}

/**
 * Refresh failure behind cached data: a snapshot banner for connection failures, otherwise a
 * failure row.
 */
@Composable
private fun StaleNotice(
    failure: ApiError,
    savedAt: Instant?,
    placeholder: LoadPlaceholder,
) {
    // The "-refresh" suffix keeps a failed refresh over cached data apart from a first-load
    // failure, which uses the bare testId.
    if (!failure.isConnectionFailure()) {
        LoadFailureRow(failure = failure, testId = placeholder.testId + "-refresh", retry = placeholder.retry)
    } else {
        // The message is localized with the current localizer at composition time.
        val notice = SnapshotNotice(failure, savedAt, LocalLocalizer.current.message(failure))
        SnapshotNoticeBanner(
            notice,
            testId = placeholder.testId + "-stale",
            retry = placeholder.retry,
        )
    }
}

/**
 * Error banner with the localized refusal message and a retry action when the failure allows one.
 */
@Composable
internal fun LoadFailureRow(
    failure: ApiError,
    testId: String,
    retry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val errorMessage = LocalLocalizer.current.message(failure)
    val action =
        BannerAction(
            title = text(StringKeys.commonRetry),
            testId = testId + "-error-action",
            onClick = retry,
        )
    // The retry action is attached only when the failure allows retry. Otherwise the banner has no
    // action.
    Banner(
        text = errorMessage,
        testId = testId + "-error",
        modifier = modifier,
        tone = BannerTone.Error,
        action = action.takeIf { failure.mayOfferRetry },
    )
}
