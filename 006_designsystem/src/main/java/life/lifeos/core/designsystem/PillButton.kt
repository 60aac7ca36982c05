package life.lifeos.core.designsystem

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.offset

import life.lifeos.core.strings.StringKeys

/** Pill-shaped button body: a clickable box wrapping a padded row of content. */
@Composable
internal fun PillButton(
    target: ButtonTarget,
    look: PillLook,
    metrics: ButtonMetrics,
    modifier: Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // One source feeds the focus ring, the state layer and clickable, so they all see the same
    // focus and press.
    val interaction = remember { MutableInteractionSource() }
    // A busy button keeps its enabled look but stops taking clicks.
    val active = target.enabled && !target.busy
    val wording = text(StringKeys.commonLoading)
    val fill = if (target.fullWidth) Modifier.fillMaxWidth() else Modifier
    val shape = RoundedCornerShape(Metrics.buttonRadius)
    val border = look.border?.let { Modifier.border(Spacing.hair, it, shape) } ?: Modifier
    val sized = modifier
        .then(fill)
        .focusRing(interaction, shape, Palette.accent)
        .handCursor(active)
        .then(
            when {
                target.busy -> Modifier.semantics {
                    stateDescription = wording
                }
                else -> Modifier
            },
        )
        .clickable(
            interactionSource = interaction,
            indication = null,
            enabled = active,
            role = Role.Button,
            onClick = target.onClick,
        )
        .testTag(target.testId)

    Box(modifier = sized, contentAlignment = Alignment.Center) {
        val capped = fill.heightIn(min = metrics.height)
        // Only disabled buttons are veiled and lose their lift. A busy button keeps both.
        val veil = if (target.enabled) null else Palette.bgCanvasA55
        val painted = capped
            .veiled(veil, shape)
            .elevation(if (target.enabled) look.lift else emptyList(), shape, look.fill)
            .then(border)
            .stateLayer(interaction, look.ink, shape)
            .yieldingPadding(
                start = if (metrics.leadingIcon) metrics.paddingX - Spacing.step1 else metrics.paddingX,
                end = metrics.paddingX,
            )
        Row(
            modifier = painted,
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            content()
        }
    }
}

/** Horizontal padding that gives up width before the label stops fitting. With an
 *  unbounded width the full padding is kept; otherwise the total padding shrinks to
 *  what is left beside the label's desired width, but never below two step-2 cells
 *  (or the full padding, if that is smaller). The content is offset so the start and
 *  end padding keep their original proportion. */
private fun Modifier.yieldingPadding(start: Dp, end: Dp): Modifier =
    layout { measurable, constraints ->
        val total = start.roundToPx() + end.roundToPx()
        val desired = measurable.maxIntrinsicWidth(constraints.maxHeight)
        // The lower bound is minOf(total, two step-2 cells), so it never exceeds total and
        // coerceIn gets a valid range. For example, maxWidth 100 and desired 90 leave 10, which is
        // raised to that floor.
        val pad = when {
            !constraints.hasBoundedWidth -> total
            else -> (constraints.maxWidth - desired)
                .coerceIn(minOf(total, 2 * Spacing.step2.roundToPx()), total)
        }
        // A negative offset lowers the max width by pad, so the content plus pad still fits the
        // incoming constraints.
        val inner = measurable.measure(constraints.offset(horizontal = -pad))
        layout(inner.width + pad, inner.height) {
            // Splits the shrunken padding in the start:end ratio. For example, start 12px and end
            // 16px give a total of 28; with pad 14 the content sits at 14 * 12 / 28 = 6px.
            inner.place(pad * start.roundToPx() / total, 0)
        }
    }

/** Draws [veil] in [shape] over the content; leaves the modifier unchanged when
 *  [veil] is null. */
private fun Modifier.veiled(veil: Color?, shape: Shape): Modifier =
    if (veil == null) {
        this
    } else {
        drawWithContent {
            // The content is drawn first so the veil lands on top of it.
            drawContent()
            drawOutline(
                outline = shape.createOutline(size, layoutDirection, this),
                color = veil,
            )
        }
    }
