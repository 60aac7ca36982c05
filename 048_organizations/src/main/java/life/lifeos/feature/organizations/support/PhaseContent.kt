/*
 * Every retry control in these states goes through one callback that launches the suspend retry in
 * the composition's coroutine scope. Test tags are built from the caller's testId plus a per-state
 * suffix, and a retry action appears only where the failure's mayOfferRetry allows it.
 */
package life.lifeos.feature.organizations.support

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Skeleton
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure

// Renders a load phase: a skeleton card while loading, the offline notice or an error state on
// failure, and the content (behind a stale banner when a refresh failed) once loaded.
@Composable
fun <Value> PhaseContent(
    phase: LoadPhase<Value>,
    testId: String,
    retry: suspend () -> Unit,
    content: @Composable (Value) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keyed on scope and retry, so the lambda is rebuilt only when either changes; each call
    // launches a separate coroutine.
    val again: () -> Unit = remember(scope, retry) { { scope.launch { retry() } } }
    when (phase) {
        LoadPhase.Loading -> SectionCard(modifier = Modifier.testTag("$testId-loading")) { Skeleton(rows = SKELETON_ROWS) }
        is LoadPhase.Failed ->
            if (phase.failure.isConnectionFailure()) {
                // Connection failures always get the offline notice with retry wired, without
                // checking mayOfferRetry.
                OfflineNotice(testId = "$testId-offline", retry = again)
            } else {
                // When mayOfferRetry is false, both actionTitle and onAction become null, so the
                // state shows no action.
                EmptyState(
                    icon = IconName.ALERT,
                    title = LocalLocalizer.current.message(phase.failure),
                    testId = "$testId-error",
                    actionTitle = StringKeys.commonRetry.text().takeIf { phase.failure.mayOfferRetry },
                    onAction = again.takeIf { phase.failure.mayOfferRetry },
                )
            }
        is LoadPhase.Loaded -> {
            // Emitted before content so the banner comes ahead of the still-shown data; a null
            // staleBy skips it.
            phase.staleBy?.let { StaleBanner(failure = it, testId = "$testId-refresh", retry = again) }
            content(phase.value)
        }
    }
}

private const val SKELETON_ROWS = 3

@Composable
private fun StaleBanner(failure: ApiError, testId: String, retry: () -> Unit) {
    val text = LocalLocalizer.current.message(failure)
    // With testId "members", the banner is tagged "members-refresh" and its button
    // "members-refresh-action"; the action is dropped when mayOfferRetry is false.
    Banner(
        text = text,
        tone = BannerTone.Error,
        action =
            BannerAction(
                title = StringKeys.commonRetry.text(),
                testId = "$testId-action",
                onClick = retry,
            ).takeIf { failure.mayOfferRetry },
        testId = testId,
    )
}
