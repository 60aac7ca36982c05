/*
 * Draws the state of a unit of work from a WorkSummary: a header row pairing a done-or-running
 * tile with the title and optional subtitle, a smaller inline marker, and a column frame capped at
 * the agent work card width. Each view branches on finished, showing a check icon when it is true
 * and a spinner otherwise. Text lines take a minimum height from the current type scale, so each
 * stays at least one line of its style tall.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import life.lifeos.core.designsystem.icons.IconName

/**
 * The smallest thing a browse surface needs to know about a unit of work in
 * order to launch it: its display text and whether it is finished.
 */
class WorkSummary(
    /** The unit's own name. */
    val title: String,
    /** What comes next under it, already phrased — `null` when there is none. */
    val subtitle: String?,
    /** True once the unit is complete. */
    val finished: Boolean,
)

/**
 * Lays out tile, text and optional trailing content in one row; trailing is drawn last, at the far
 * end.
 */
@Composable
fun WorkSummaryHeader(
    summary: WorkSummary,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The test tag follows finished, so tests can tell the two states apart by the tile alone.
        GlyphTileFrame(
            visual = GlyphTileVisual.regular(),
            modifier = Modifier.testTag(
                if (summary.finished) "work-mark-done" else "work-mark-running",
            ),
        ) {
            if (summary.finished) {
                LifeOSIcon(
                    name = IconName.CHECK,
                    tint = Palette.inkSecondary,
                )
            } else {
                Spinner(size = SpinnerSize.Lg)
            }
        }
        // Weight 1f gives the text column all width left after the tile and trailing content,
        // which pushes trailing to the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            // The title is clipped to one line with an ellipsis, while the subtitle below has no
            // line limit.
            LifeOSText(
                text = summary.title,
                style = TextStyle.LabelL,
                modifier = Modifier.workTextLine(TextStyle.LabelL),
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // With a null subtitle only the title line is drawn.
            summary.subtitle?.let { subtitle ->
                LifeOSText(
                    text = subtitle,
                    style = TextStyle.Label,
                    modifier = Modifier.workTextLine(TextStyle.Label),
                    color = Palette.inkMuted,
                )
            }
        }
        trailing?.invoke()
    }
}

/**
 * The compact counterpart of the header's tile: a smaller check in accent tint, or a medium accent
 * spinner.
 */
@Composable
fun WorkMarker(finished: Boolean) {
    if (finished) {
        LifeOSIcon(
            name = IconName.CHECK,
            size = Metrics.iconSizeCompact,
            tint = Palette.accent,
        )
    } else {
        Spinner(size = SpinnerSize.Md, tone = SpinnerTone.Accent)
    }
}

@Composable
fun AgentWorkFrame(
    modifier: Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier.agentWorkWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        content = content,
    )
}

/**
 * fillMaxWidth comes after the max bound, so the frame fills its parent up to agentWorkCardWidth
 * and no wider.
 */
fun Modifier.agentWorkWidth(): Modifier = widthIn(max = Metrics.agentWorkCardWidth)
    .fillMaxWidth()

/**
 * The line height is read as a plain number and used as dp.
 */
@Composable
internal fun Modifier.workTextLine(style: TextStyle): Modifier =
    heightIn(min = style.token(LocalTypeScale.current).lineHeight.dp)
