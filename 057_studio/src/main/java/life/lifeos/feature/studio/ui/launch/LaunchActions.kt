package life.lifeos.feature.studio.ui.launch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.JobView
import life.lifeos.feature.studio.model.JobView.Outcome
import life.lifeos.feature.studio.model.LastLaunch

/** Whether [LaunchNotes] or [LaunchActions] draws anything for *this* presentation. */
internal fun hasLaunchExtras(view: JobView, state: LastLaunch.State, wide: Boolean): Boolean {
    // A failure note is drawn for every outcome, so any failure means there is something to show.
    if (state.failure != null) return true
    return when (view.outcome) {
        // A non-wide active launch always has at least the refresh button. A wide one draws
        // nothing here, because its buttons go in the header row instead.
        Outcome.Active -> !wide
        Outcome.Stopped ->
            // Here, unlike Active, an extra may be a *button* that `wide` never moves
            // into the header, so a wide caller must not hide it.
            view.mayHaveRun || (state.draft != null && view.canRelaunch)
        else -> false
    }
}

/**
 * Notes for a launch: its failure and, once stopped, the uncertainty and retry hints.
 * It draws from the same predicates as [hasLaunchExtras].
 */
@Composable
internal fun LaunchNotes(view: JobView, state: LastLaunch.State) {
    state.failure?.let { InlineStatus(it, tone = InlineStatusTone.Error) }
    // Past the failure note, only a stopped launch adds notes. An active launch shows just its
    // failure.
    if (view.outcome != Outcome.Stopped) return
    if (view.mayHaveRun) {
        Banner(
            text = text(StringKeys.nativeStudioJobUncertainHint),
            testId = "studio-launch-uncertain",
            tone = BannerTone.Warning,
        )
    }
    if (state.draft != null && view.canRelaunch) {
        LifeOSText(
            text = text(StringKeys.studioJobRetryHint),
            style = TextStyle.Caption,
            color = Palette.inkMuted,
        )
    }
}

/**
 * The action buttons of a launch. When `wide`, an active launch draws none here; a
 * stopped launch offers retry whenever its draft can be relaunched.
 */
@Composable
internal fun LaunchActions(
    view: JobView,
    state: LastLaunch.State,
    handlers: LaunchHandlers,
    wide: Boolean,
) {
    when (view.outcome) {
        Outcome.Active ->
            if (!wide) {
                activeSpecs(view, state, handlers).forEach { SpecButton(it, handlers.scope) }
            }
        Outcome.Stopped -> {
            // This is the same draft-and-canRelaunch test that hasLaunchExtras and LaunchNotes
            // use, so the retry hint and the retry button always appear together.
            val retry = state.draft?.takeIf { view.canRelaunch }
            if (retry != null) {
                LifeOSButton(
                    title = text(StringKeys.studioJobRetry),
                    testId = "studio-launch-retry",
                    onClick = { handlers.onRelaunch(retry) },
                    icon = IconName.REFRESH,
                    fullWidth = true,
                )
            }
        }
        // A stored launch gets no buttons, which matches the false that hasLaunchExtras returns
        // for it.
        Outcome.Stored -> Unit
    }
}

/** The active launch's actions as one row of small buttons. */
@Composable
internal fun ActiveRowButtons(
    view: JobView,
    state: LastLaunch.State,
    handlers: LaunchHandlers,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        activeSpecs(view, state, handlers).forEach { spec ->
            LifeOSButton(
                title = spec.title,
                testId = spec.testId,
                onClick = { handlers.scope.launch { spec.run() } },
                // In a row, a secondary action is drawn as a text button.
                kind = if (spec.kind == ButtonKind.Secondary) ButtonKind.Text else spec.kind,
                size = ButtonSize.Small,
                busy = spec.busy,
                icon = spec.icon,
                writes = spec.writes,
            )
        }
    }
}

@Composable
private fun activeSpecs(
    view: JobView,
    state: LastLaunch.State,
    handlers: LaunchHandlers,
): List<ButtonSpec> = listOfNotNull(
    ButtonSpec(
        title = text(StringKeys.studioJobRefresh),
        testId = "studio-launch-refresh",
        kind = ButtonKind.Secondary,
        busy = state.refreshing,
        icon = IconName.REFRESH,
        run = { handlers.launch.refresh() },
    ),
    ButtonSpec(
        title = text(StringKeys.studioJobCancel),
        testId = "studio-launch-cancel",
        kind = ButtonKind.Outline,
        busy = state.cancelling,
        writes = true,
        run = { handlers.launch.cancel() },
    ).takeIf { view.canCancel },
)

/** A button that fills its column. */
@Composable
private fun SpecButton(spec: ButtonSpec, scope: CoroutineScope) {
    LifeOSButton(
        title = spec.title,
        testId = spec.testId,
        onClick = { scope.launch { spec.run() } },
        kind = spec.kind,
        busy = spec.busy,
        icon = spec.icon,
        fullWidth = true,
        writes = spec.writes,
    )
}
