package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

/**
 * A quote block: tinted recessed ground (surface-sunken), a full-height
 * `accent` bar, an `accent` label over a secondary-ink quote snippet.
 */
@Composable
fun MarkQuote(
    /** The inline label, drawn in `accent`. */
    title: String,
    /** The quoted snippet — clamped to [lines] with an ellipsis. */
    text: String,
    /** Test tag of the merged quote. */
    testId: String,
    modifier: Modifier = Modifier,
    /** Non-null makes the quote clickable — the focus ring and state layer are
     * wired to exactly this interaction source. */
    onOpen: (() -> Unit)? = null,
    /** Maximum number of lines of the snippet. */
    lines: Int = 1,
) {
    // One source feeds the focus ring, the state layer and clickable, so the feedback tracks this
    // quote's own focus and press. It is remembered even when onOpen is null.
    val interaction = remember { MutableInteractionSource() }
    // The focus ring is declared before the state layer. Always clipped — the
    // ground and the state layer share one rounded shape.
    val linked = modifier
        .fillMaxWidth()
        .height(IntrinsicSize.Min)
        .background(Palette.surfaceSunken, InlineCardShape)
        .then(
            if (onOpen != null) Modifier
                .focusRing(interaction, InlineCardShape, Palette.accent)
                .stateLayer(interaction, Palette.ink, InlineCardShape)
                .handCursor()
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    role = Role.Button,
                    onClick = onOpen,
                )
            else Modifier,
        )
        .clip(InlineCardShape)
    // height(IntrinsicSize.Min) on the modifier gives the Row a bounded height taken from its
    // content. Padding comes after the background and clip, so the sunken ground reaches the
    // rounded edge. The tag sits on the merged node.
    Row(
        modifier = linked
            .semantics(mergeDescendants = true) {}
            .testTag(testId)
            .padding(Spacing.step3, Spacing.step3, Spacing.step4, Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // fillMaxHeight resolves against that intrinsic height. Without it the bar would not
        // follow the text height.
        Box(
            modifier = Modifier
                // Full-height leading bar, rounded ends.
                .width(ChatMetrics.quoteBar)
                .fillMaxHeight()
                .background(Palette.accent, PillShape),
        )
        // fill = false lets a short quote stay narrower than the remaining width. The bar's fixed
        // width is taken first.
        Column(
            // maxLines bounds the height; the bar stretches to it.
            modifier = Modifier.weight(1f, fill = false),
            verticalArrangement = Arrangement.spacedBy(ChatMetrics.quoteTextGap),
        ) {
            // The title is always one line, so the height is one label line plus up to [lines]
            // snippet lines and the gap.
            LifeOSText(
                title,
                style = TextStyle.LabelL,
                color = Palette.accent,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            LifeOSText(
                text,
                style = TextStyle.BodyS,
                color = Palette.inkSecondary,
                maxLines = lines,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
