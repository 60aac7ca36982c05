package life.lifeos.core.featurekit.connection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalWriteGate
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalSectionRoot
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.ConnectionRecovery
import life.lifeos.core.sync.alerts.isConnectionFailure

/**
 * Tells the user a feature's data did not arrive because the connection is
 * offline, and offers a retry. [retry] also runs on its own whenever the
 * connection recovers.
 *
 * Under [LocalSectionRoot] a loading state is shown instead of the banner.
 */
@Composable
fun OfflineNotice(
    testId: String,
    retry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Registered before the section-root branch so the automatic retry works for both the loading
    // state and the banner.
    ReloadOnRecovery(failed = true, reload = retry)

    // The section root gets no retry button and relies on the recovery reload alone.
    if (LocalSectionRoot.current) {
        LoadingState(
            label = text(StringKeys.commonLoading),
            modifier = modifier.testTag("$testId-waiting"),
        )
        return
    }

    Banner(
        text = text(StringKeys.shellRealtimeOffline),
        testId = testId,
        modifier = modifier,
        tone = BannerTone.Info,
        action = BannerAction(
            title = text(StringKeys.commonRetry),
            testId = "$testId-retry",
            onClick = retry,
        ),
    )
}

/**
 * Inline offline hint. Hidden while [LocalWriteGate] is set or under
 * [LocalSectionRoot].
 */
@Composable
fun OfflineHint(modifier: Modifier = Modifier) {
    // Unlike OfflineUnavailableHint, this one is also hidden under the section root.
    if (LocalWriteGate.current || LocalSectionRoot.current) {
        return
    }

    InlineStatus(
        text = text(StringKeys.shellRealtimeOffline),
        modifier = modifier.testTag("offline-hint"),
        tone = InlineStatusTone.Info,
    )
}

/**
 * Inline hint that something is unavailable offline. Hidden while
 * [LocalWriteGate] is set.
 */
@Composable
fun OfflineUnavailableHint(modifier: Modifier = Modifier) {
    if (LocalWriteGate.current) {
        return
    }

    InlineStatus(
        text = text(StringKeys.nativeOfflineUnavailable),
        modifier = modifier.testTag("offline-unavailable"),
        tone = InlineStatusTone.Info,
    )
}

/**
 * Defaults to null, which turns off automatic reloads.
 */
val LocalConnectionRecovery: ProvidableCompositionLocal<ConnectionRecovery?> =
    staticCompositionLocalOf { null }

/**
 * While [failed] is true, runs the latest [reload] each time the connection
 * recovery signals that the connection is back.
 */
@Composable
fun ReloadOnRecovery(
    failed: Boolean,
    reload: () -> Unit,
) {
    val recovery = LocalConnectionRecovery.current
    // Holding reload in updated state lets the effect call the newest lambda without restarting
    // collection each time the caller passes a new one.
    val latestReload = rememberUpdatedState(reload)

    // Keyed on recovery and failed: failed turning false cancels the collection, and a different
    // recovery instance restarts it.
    LaunchedEffect(recovery, failed) {
        if (!failed) {
            return@LaunchedEffect
        }

        // With no ConnectionRecovery provided, nothing is collected, so only a manual retry
        // reloads.
        recovery?.signals?.collect {
            latestReload.value()
        }
    }
}

/**
 * Tone for an [ApiError]'s action: connection failures get warning styling,
 * other errors get error styling.
 */
val ApiError.actionTone: BannerTone
    get() = if (isConnectionFailure) BannerTone.Warning else BannerTone.Error

val ApiError.actionStatusTone: InlineStatusTone
    get() = if (isConnectionFailure) InlineStatusTone.Warning else InlineStatusTone.Error
