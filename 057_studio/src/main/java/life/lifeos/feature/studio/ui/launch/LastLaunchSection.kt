/*
 * Renders the card for the most recent generation launch. It collects the launch's state, attaches
 * the launch while the section is composed and detaches it on disposal, and draws nothing until
 * the state holds a job. The job is mapped to a view that chooses the status row's spinner or
 * icon. On wide windows an active job's buttons sit in the row's trailing edge. Notes and actions
 * go in a padded column below the row, shown only when hasLaunchExtras reports something to show.
 */
package life.lifeos.feature.studio.ui.launch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.HeaderAction
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.GenerationDraft
import life.lifeos.feature.studio.model.JobView
import life.lifeos.feature.studio.model.LastLaunch
import life.lifeos.feature.studio.model.jobView
import life.lifeos.feature.studio.ui.text

@Composable
fun LastLaunchSection(
    launch: LastLaunch,
    onRelaunch: (GenerationDraft) -> Unit,
) {
    // Collection follows the lifecycle, so while the screen is stopped the card keeps the last
    // state it received.
    val state by launch.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Both effects are keyed on launch: if a different launch is passed, the old one is detached
    // and the new one attached.
    LaunchedEffect(launch) { launch.attach() }
    DisposableEffect(launch) { onDispose { launch.detach() } }
    // The early return comes after the effects are registered, so the launch is attached even
    // while no job exists yet.
    val job = state.job ?: return
    val view = jobView(job)
    val wide = LocalWindowWidthClass.current.isRegular
    val handlers =
        LaunchHandlers(scope = scope, launch = launch, onRelaunch = onRelaunch)
    Column {
        // Dismiss calls the launch directly rather than going through the handlers and their
        // scope.
        SectionHeader(
            title = text(StringKeys.studioJobTitle),
            action = HeaderAction(
                title = text(StringKeys.studioJobDismiss),
                testId = "studio-launch-dismiss",
                onClick = { launch.dismiss() },
            ),
        )
        Column(modifier = Modifier.fillMaxWidth().surface()) {
            ListRow(
                title = text(view.title),
                testId = "studio-launch-status",
                onClick = null,
                sub = launchLine(view),
                leading = if (view.outcome == JobView.Outcome.Active) {
                    // A spinner is shown only for an active job.
                    RowLeading.Custom {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                        )
                    }
                } else {
                    // Stored gets a check icon; every other non-active outcome gets an alert.
                    RowLeading.Icon(outcomeIcon(view))
                },
                // Wide + active: the live actions sit in the row's trailing edge.
                trailing = if (wide && view.outcome == JobView.Outcome.Active) {
                    RowTrailing.Custom { ActiveRowButtons(view, state, handlers) }
                } else {
                    RowTrailing.None
                },
            )
            // When there are no extras, the padded column is skipped, so no empty bottom padding
            // is added.
            if (hasLaunchExtras(view, state, wide)) {
                Column(
                    modifier = Modifier.padding(
                        start = Spacing.step4,
                        end = Spacing.step4,
                        bottom = Spacing.step4,
                    ),
                    verticalArrangement = Arrangement.spacedBy(Spacing.step3),
                ) {
                    LaunchNotes(view, state)
                    LaunchActions(view, state, handlers, wide)
                }
            }
        }
    }
}

/** Terminal rows get state icons; active rows use the custom leading content instead. */
private fun outcomeIcon(view: JobView): IconName =
    if (view.outcome == JobView.Outcome.Stored) IconName.CHECK_CIRCLE else IconName.ALERT
