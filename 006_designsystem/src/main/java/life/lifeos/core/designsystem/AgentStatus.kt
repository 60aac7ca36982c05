package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import life.lifeos.core.designsystem.icons.IconName

// Agent status indicator: an avatar gutter beside a pill holding a
// spinner, a label and an optional elapsed time; the failure variant
// shows a danger label with an optional in-row action.

@Composable
fun AgentStatus(
    look: AgentStatusLook,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) = StatusRow(look, modifier) {
    StatusFrame(look) {
        // Only the Working tone shows a spinner; other tones start the line with the label.
        if (look.tone == AgentStatusTone.Working) Spinner(modifier = Modifier.testTag("agent-status-spinner"), size = SpinnerSize.Sm, tone = SpinnerTone.Accent)
        Column(Modifier.weight(1f, fill = false)) { content() }
    }
}

/**
 * The prebuilt indicator: pill, spinner, one truncating label,
 * optional trailing elapsed. [elapsed] is the bare number
 * ([AgentStatusElapsed.time]) plus an optional hint shown below the
 * label line; [tail], when given, is fitted after [text] within
 * [STATUS_LINES] lines.
 */
@Composable
fun AgentStatus(
    look: AgentStatusLook,
    text: String,
    modifier: Modifier = Modifier,
    elapsed: AgentStatusElapsed? = null,
    tail: String? = null,
) = StatusRow(look, modifier) {
    // The hint is passed to the below slot, so it renders under the label line rather than inside
    // it.
    StatusFrame(look, below = elapsed?.hint?.let { { LifeOSText(it, TextStyle.Caption, color = Palette.inkMuted) } }) {
        if (look.tone == AgentStatusTone.Working) Spinner(modifier = Modifier.testTag("agent-status-spinner"), size = SpinnerSize.Sm, tone = SpinnerTone.Accent)
        val textColor = if (look.tone == AgentStatusTone.Failed) Palette.danger else Palette.inkSecondary
        if (tail == null) {
            // With fill off, the label only takes the space it needs and wraps before it can push
            // the elapsed time out of the row.
            LifeOSText(text, TextStyle.Body, Modifier.weight(1f, fill = false), color = textColor, maxLines = STATUS_LINES, overflow = TextOverflow.Ellipsis)
        } else {
            TailFittedText(head = text, tail = tail, modifier = Modifier.weight(1f, fill = false), color = textColor)
        }
        elapsed?.let {
            // clearAndSetSemantics drops the time's own text from the semantics tree and keeps
            // only the test tag.
            LifeOSText(it.time, TextStyle.Body, Modifier.clearAndSetSemantics { testTag = "agent-status-time" }, color = Palette.inkMuted, maxLines = 1)
        }
    }
}

/**
 * The failure variant: an [AgentStatusState.Error] pill with an alert
 * icon, a danger label of up to [STATUS_LINES] lines and an optional
 * trailing in-row [action].
 */
@Composable
fun AgentStatusError(
    avatar: AvatarContent?,
    text: String,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
) {
    val look = AgentStatusLook(AgentStatusState.Error, avatar, AgentStatusTone.Failed)
    StatusRow(look, modifier) {
        StatusFrame(look) {
            LifeOSIcon(name = IconName.ALERT, size = Metrics.iconSizeCompact, tint = Palette.danger)
            LifeOSText(text, TextStyle.LabelL, Modifier.weight(1f, fill = false), color = Palette.danger, maxLines = STATUS_LINES, overflow = TextOverflow.Ellipsis)
            // The action sits after the weighted label, so a long label wraps instead of pushing
            // the action out.
            action?.invoke()
        }
    }
}

/** Maximum label lines. */
private const val STATUS_LINES = 2

@Composable
private fun TailFittedText(head: String, tail: String, modifier: Modifier, color: Color) {
    val measurer = rememberTextMeasurer()
    // This must stay the same style as the LifeOSText below, or the fit is measured against
    // different glyph widths than those drawn.
    val body = textStyle(TextStyle.Body)
    BoxWithConstraints(modifier = modifier) {
        val maxWidth = constraints.maxWidth
        // Memoised on its inputs so [shown] recomputes only when the text,
        // available width or style change.
        val shown = remember(head, tail, maxWidth, body) {
            // An unbounded width never wraps, so measuring is skipped and the whole text is shown.
            if (maxWidth == Constraints.Infinity) head + tail else {
                // A candidate fits only if it wraps to at most STATUS_LINES lines at the current
                // width, measured with the same Body style used to render it.
                TailFit.text(head, tail) { candidate ->
                    measurer.measure(
                        text = candidate,
                        style = body,
                        constraints = Constraints(maxWidth = maxWidth),
                    ).lineCount <= STATUS_LINES
                }
            }
        }
        LifeOSText(
            shown,
            TextStyle.Body,
            Modifier.clearAndSetSemantics {
                // Accessibility and tests read the full head and tail even when the shown text is
                // shortened to fit.
                text = AnnotatedString(head + tail)
                testTag = "agent-status-text"
            },
            color = color,
            maxLines = STATUS_LINES,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Avatar gutter beside the status frame.
@Composable
private fun StatusRow(look: AgentStatusLook, modifier: Modifier, frame: @Composable RowScope.() -> Unit) {
    // Long stamps anchor to the bottom; the other states centre vertically.
    val alignment = if (look.state == AgentStatusState.Long) Alignment.Bottom else Alignment.CenterVertically
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = alignment,
    ) {
        // The gutter keeps its width even with no avatar, so pills line up whether or not a stamp
        // is drawn.
        Box(Modifier.width(AvatarSize.Sm.dp), contentAlignment = Alignment.Center) {
            look.avatar?.let { AvatarStamp(it, size = AvatarSize.Sm) }
        }
        frame()
    }
}

// Shared pill: bubble width cap and the state's frame. Error fills the
// row and centres its line; the other states top-align it.
@Composable
private fun RowScope.StatusFrame(
    look: AgentStatusLook,
    below: @Composable (() -> Unit)? = null,
    line: @Composable RowScope.() -> Unit,
) {
    val error = look.state == AgentStatusState.Error
    Column(
        modifier = Modifier
            .weight(1f, fill = error)
            .widthIn(max = bubbleMaxWidth())
            .statusFrame(look.state),
        verticalArrangement = Arrangement.spacedBy(Spacing.xs4),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = if (error) Alignment.CenterVertically else Alignment.Top,
        ) { line() }
        below?.invoke()
    }
}

// Thinking is chromeless with vertical padding only; the other states
// draw a flat inline-card surface.
@Composable
@ReadOnlyComposable
private fun Modifier.statusFrame(
    state: AgentStatusState,
) = when (state) {
    AgentStatusState.Thinking -> padding(vertical = Spacing.step2)
    AgentStatusState.Stage, AgentStatusState.Long, AgentStatusState.Error -> surface(SurfaceTone.Flat, InlineCardShape)
        .padding(horizontal = Spacing.step3, vertical = Spacing.step2)
}
