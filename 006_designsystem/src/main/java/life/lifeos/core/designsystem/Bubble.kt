package life.lifeos.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp

/** When true, bubbles below it take the info-soft fill regardless of ownership. */
val LocalBubbleFound = compositionLocalOf { false }

/** Type-scale bubble trim for text bubbles. */
private val textPadding = PaddingValues(
    start = Metrics.bubblePaddingX,
    top = Metrics.bubblePaddingTop,
    end = Metrics.bubblePaddingX,
    bottom = Metrics.bubblePaddingBottom,
)

/**
 * A message bubble. Callers hand it the body; the bubble owns how a message looks.
 *
 * [kind] switches the build: a [BubbleKind.Voice] note gets raised elevation, the
 * shared [ChatMetrics] voice padding and the meta gap, while [BubbleKind.Text] keeps
 * the type-scale padding and the bubble gap.
 *
 * The bubble's fill is published via [LocalGroundFill] so content placed inside it
 * grounds itself on the bubble.
 */
@Composable
fun Bubble(
    own: Boolean,
    modifier: Modifier = Modifier,
    kind: BubbleKind = BubbleKind.Text,
    maxWidth: Dp = bubbleMaxWidth(),
    content: @Composable ColumnScope.() -> Unit,
) {
    // Voice is the only kind that changes elevation, padding and gap; every other kind takes the
    // text build.
    val voice = kind == BubbleKind.Voice
    // The found check comes first, so it overrides ownership.
    val fill = when {
        // A found bubble tints info-soft, own and other alike.
        LocalBubbleFound.current -> Palette.infoSoft
        own -> Palette.surfacePressed
        else -> Palette.surfaceElevated
    }
    // Order matters: widthIn caps the full bubble including padding, elevation paints the fill
    // before clip, and padding comes after clip so the body sits inset within the clipped shape.
    Column(
        modifier
            .widthIn(max = maxWidth)
            .elevation(if (voice) Elevation.raised else emptyList(), BubbleShape, fill)
            .clip(BubbleShape)
            .padding(if (voice) PaddingValues(ChatMetrics.voicePadding) else textPadding),
        verticalArrangement = Arrangement.spacedBy(if (voice) ChatMetrics.metaGap else ChatMetrics.bubbleGap),
        horizontalAlignment = Alignment.Start,
    ) {
        // Provided only around content, so the bubble's own modifiers are unaffected; only the
        // body sees the bubble fill as its ground.
        CompositionLocalProvider(LocalGroundFill provides fill) {
            content()
        }
    }
}

/** The gap between consecutive lines of a bubble. */
val bubbleLineGap: Dp
    get() = ChatMetrics.bubbleGap

/** The bubble's max width for the current type scale. */
@Composable
@ReadOnlyComposable
fun bubbleMaxWidth(): Dp = when (LifeOSTheme.typeScale) {
    TypeScale.Base -> Metrics.bubbleMaxWidth
    TypeScale.Wide -> Metrics.bubbleMaxWidthWide
    TypeScale.ExtraWide -> Metrics.bubbleMaxWidthExtraWide
}

/** The fill for a card inside a bubble: surface for own bubbles, sunken otherwise. */
@Composable
@ReadOnlyComposable
fun bubbleCardFill(own: Boolean): Color =
    if (own) Palette.surface else Palette.surfaceSunken

/**
 * The room for a link card inside a bubble. At the base scale this is
 * [Metrics.bubbleMaxWidth] minus the horizontal trim on both sides; wider scales
 * use the wide link-card width.
 */
@Composable
@ReadOnlyComposable
fun bubbleLinkWidth(): Dp = when (LifeOSTheme.typeScale) {
    TypeScale.Base -> Metrics.bubbleMaxWidth - Metrics.bubblePaddingX * 2
    // Wide and extra-wide share one link-card width rather than subtracting trim from their bubble
    // widths.
    TypeScale.Wide, TypeScale.ExtraWide -> Metrics.linkCardWidthWide
}

/** A single-line text button that runs the given read-more action. */
@Composable
fun BubbleReadMore(action: ChatAction, modifier: Modifier = Modifier) {
    // One remembered source feeds both the focus ring and the click, so keyboard focus on the
    // clickable is what lights the ring; indication is null because the ring is the only visual
    // feedback.
    val source = remember { MutableInteractionSource() }
    LifeOSText(
        text = action.label,
        style = TextStyle.LabelL,
        color = Palette.info,
        maxLines = 1,
        modifier = modifier
            .focusRing(source, MarkShape, Palette.accent)
            .handCursor()
            .clickable(
                interactionSource = source,
                indication = null,
                role = Role.Button,
                onClick = action.perform,
            )
            .testTag(action.testId),
    )
}
