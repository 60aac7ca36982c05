package life.lifeos.feature.conversation.timeline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import life.lifeos.core.designsystem.LayoutMetrics

/**
 * Lays out [feed] at full size under [top] and [bottom], which are centered horizontally and docked to the top
 * and bottom edges.
 *
 * [SubcomposeLayout] measures the docked layers first, so the feed can be composed with their measured extent
 * as [FeedInsets].
 */
@Composable
internal fun FeedLayers(
    top: @Composable () -> Unit,
    bottom: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    feed: @Composable () -> Unit,
) {
    // Remembered so every measure pass reuses one instance.
    val slot = remember { ProvidedFeed() }
    SubcomposeLayout(modifier) { constraints ->
        val intrinsic = constraints.copy(minWidth = 0, minHeight = 0)
        // Measured before the feed and with zero minimums, so the docked layers keep their own
        // size and their heights can become insets.
        val heads = subcompose(FeedSlot.Top, top).map { it.measure(intrinsic) }
        val bars = subcompose(FeedSlot.Bottom, bottom).map { it.measure(intrinsic) }
        val width = constraints.maxWidth
        // Gutter on each side of the centered conversation column; zero when the layout is narrower than it.
        val side = ((width.toDp() - LayoutMetrics.conversationColumnMaxWidth) / 2).coerceAtLeast(0.dp)
        // The tallest layer in each slot sets the extent; an empty slot gives zero.
        val insets =
            FeedInsets(
                top = (heads.maxOfOrNull { it.height } ?: 0).toDp(),
                bottom = (bars.maxOfOrNull { it.height } ?: 0).toDp(),
                side = side,
            )
        val height = constraints.maxHeight
        val rows = subcompose(FeedSlot.Feed, slot.content(insets, feed))
            .map { it.measure(Constraints.fixed(width, height)) }
        layout(width, height) {
            // Placed first, so the docked layers draw over the feed.
            rows.forEach { it.place(0, 0) }
            // Centered: a 600px layer in a 1080px layout sits at x = 240.
            heads.forEach { it.place((width - it.width) / 2, 0) }
            bars.forEach { it.place((width - it.width) / 2, height - it.height) }
        }
    }
}
