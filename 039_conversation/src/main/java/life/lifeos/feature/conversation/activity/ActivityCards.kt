/*
 * Renders conversation activity tasks as Compose rows: a card for running work with an optional
 * stop button, a tappable card for tasks awaiting a user check, and a compact row for finished
 * runs. The running card collects the stopper's set of requested execution ids. It uses that set
 * both to phrase the status line and to ask the stopper for a control, and routes taps to the
 * model's stop method. Both cards share CardRow for width, surface, padding and spacing, and
 * ActivityGlyph for the leading tile. The done row draws its own circular badge instead.
 */
package life.lifeos.feature.conversation.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Opacity
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowChevron
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.TypingDots
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.MarkShape
import life.lifeos.core.designsystem.stateLayer
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.GlyphTile
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.ActivityTask

/** Card for a running agent execution, with a stop control when one is offered. */
@Composable
fun ActivityWorkCard(task: ActivityTask, model: ActivityModel) {
    val execution = task.execution
    // Collected as state so the status text and stop control recompose once a stop is requested;
    // collection pauses while the lifecycle is below started.
    val requestedIds by model.stopper.requested.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    CardRow(Modifier.testTag("activity-card")) {
        // The icon follows the execution's reported progress activity; a null progress passes null
        // on to ActivityGlyphs.icon.
        ActivityGlyph(ActivityGlyphs.icon(execution.progress?.activity))
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            // Falls back from the task title to the agent name, then to the generic panel title;
            // an untitled task run by a named agent shows that agent's name.
            LifeOSText(task.title ?: execution.agent?.name ?: text(StringKeys.conversationTaskPanelTitle), TextStyle.LabelXl, color = Palette.ink, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // The flag tells status whether a stop has already been requested for this execution
            // id.
            LifeOSText(task.status(requestedIds.contains(execution.id), localizer), TextStyle.Label, color = Palette.inkMuted, maxLines = 2, overflow = TextOverflow.Ellipsis)
            TypingDots()
        }
        // A null control means no stop is offered, so the button is left out entirely rather than
        // shown disabled.
        val control = model.stopper.control(execution, requestedIds)
        if (control != null) {
            // While a stop is pending, the accessibility description switches to the pending
            // string instead of the control's own label.
            val desc = if (control.pending) text(StringKeys.chatComposerStopPending) else control.label
            // One interaction source is shared by stateLayer and clickable, so the custom state
            // layer reacts to presses in place of the default indication.
            val src = remember { MutableInteractionSource() }
            // Remembered per model and execution, so clickable gets a stable onClick across
            // recompositions and a new one only when either changes.
            val stop = remember(model, execution) { { model.stop(execution) } }
            // A disabled control stays visible at reduced opacity but ignores clicks; the inner
            // ink square in MarkShape is the stop mark.
            Box(
                Modifier
                    .size(Metrics.iconButtonSize)
                    .alpha(if (control.disabled) Opacity.disabled else 1f)
                    .clip(CircleShape)
                    .background(Palette.surface, CircleShape)
                    .border(Spacing.hair, Palette.line, CircleShape)
                    .stateLayer(src, Palette.ink, CircleShape)
                    .clickable(src, indication = null, enabled = !control.disabled, role = Role.Button, onClick = stop)
                    .semantics { contentDescription = desc }
                    .testTag("activity-stop"),
                contentAlignment = Alignment.Center,
            ) { Box(Modifier.size(Spacing.step3).background(Palette.ink, MarkShape)) }
        }
    }
}

/** A task awaiting a user check; tapping it calls [open]. */
@Composable
fun ActivityDecisionCard(task: ActivityTask, open: () -> Unit) {
    val localizer = LocalLocalizer.current
    val src = remember { MutableInteractionSource() }
    // These modifiers reach CardRow ahead of its padding, so the whole surfaced card, padding
    // included, is the tap target.
    CardRow(
        Modifier
            .stateLayer(src, Palette.ink, CardShape)
            .clickable(src, indication = null, role = Role.Button, onClick = open)
            .testTag("activity-decision"),
    ) {
        ActivityGlyph(IconName.ALERT)
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            LifeOSText(task.title ?: text(StringKeys.conversationTaskPanelTitle), TextStyle.LabelXl, color = Palette.ink, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Status always gets false for the stop flag here; past two lines it is clipped rather
            // than ellipsized.
            LifeOSText(task.status(false, localizer), TextStyle.Label, color = Palette.inkMuted, maxLines = 2)
            // The accent prompt and the trailing chevron mark this card as needing the user's
            // action.
            LifeOSText(text(StringKeys.nativeActivityCheck), TextStyle.LabelXl, color = Palette.accent)
        }
        RowChevron()
    }
}

/** A finished run as a compact row: a check when completed, otherwise a cross. */
@Composable
fun ActivityDoneRow(task: ActivityTask, open: () -> Unit) {
    // Any status other than Completed gets the muted cross badge.
    val completed = task.execution.status == ExecutionStatus.Completed
    val localizer = LocalLocalizer.current
    val format = rememberTimeFormat()
    // Uses clickable's default indication and keeps at least touch-target height.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.touchTarget)
            .clickable(role = Role.Button, onClick = open)
            .padding(vertical = Spacing.step1)
            .testTag("activity-done"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(Metrics.avatarSm).background(if (completed) Palette.presenceOnline else Palette.inkMuted, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSIcon(if (completed) IconName.CHECK else IconName.CLOSE, size = Metrics.iconSizeSm, tint = Palette.onAccent)
        }
        // Without a title the row shows the status text instead, so an untitled run still has a
        // label.
        LifeOSText(task.title ?: task.status(false, localizer), TextStyle.Body, modifier = Modifier.weight(1f), color = Palette.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Start-time stamp, shown only when the server date parses.
        ServerDate.parse(task.execution.startedAt)?.let { LifeOSText(format.listStamp(it), TextStyle.Label, color = Palette.inkMuted) }
    }
}

/**
 * The caller's modifier is applied after surface() and before padding, so click handlers and test
 * tags cover the full card while content stays inset by step3.
 */
@Composable
private fun CardRow(modifier: Modifier, content: @Composable RowScope.() -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .surface()
            .then(modifier)
            .padding(Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** The card's leading mark: the icon of what the work is doing, on a tile. */
@Composable
private fun ActivityGlyph(icon: IconName) {
    // Always tinted ink, whatever the execution's state.
    GlyphTile(icon, tint = Palette.ink)
}
