/*
 * Chooses the placeholder for an ActivityView case, or draws nothing when it is Ready. The lost
 * and failed cases are centred with the private Centered helper. Both failure branches call the
 * same caller-supplied retry. The lost title comes from the failure text for unknown_room, not
 * from an error object.
 */
package life.lifeos.feature.conversation.activity

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.core.sync.alerts.isConnectionFailure

/**
 * The non-ready activity states: opening shows a loading state, a failed
 * load shows an offline notice or the mapped error with a retry, and a lost
 * room shows an error. Pure presentation, no data dependency.
 */
@Composable
internal fun ActivityPlaceholder(
    view: ActivityView,
    localizer: Localizer,
    retry: () -> Unit,
) {
    when (view) {
        // Loading is the only branch not wrapped in Centered, so its layout is left to
        // LoadingState.
        ActivityView.Loading -> {
            LoadingState(text(StringKeys.conversationHistoryOpening))
        }

        ActivityView.Lost -> {
            Centered {
                EmptyState(
                    icon = IconName.ALERT,
                    title = failureText(localizer, "unknown_room"),
                    testId = "activity-lost",
                )
            }
        }

        is ActivityView.Failed -> {
            Centered {
                // Connection failures show the offline notice. Any other ApiError shows its
                // localized message with a retry action.
                if (view.error.isConnectionFailure()) {
                    OfflineNotice(testId = "activity-offline", retry = retry)
                } else {
                    EmptyState(
                        icon = IconName.ALERT,
                        title = localizer.message(view.error),
                        testId = "activity-error",
                        actionTitle = text(StringKeys.commonRetry),
                        onAction = retry,
                    )
                }
            }
        }

        // Ready emits nothing, which leaves the screen to the loaded content. The branch also
        // keeps this when over the sealed type exhaustive.
        ActivityView.Ready -> {}
    }
}

/**
 * Fills all available space and centres its content, so the lost and failed states share one
 * layout.
 */
@Composable
private fun Centered(content: @Composable () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}
