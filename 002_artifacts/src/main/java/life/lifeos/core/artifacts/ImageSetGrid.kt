package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing

/**
 * The one renderer for every [ImageSetLayout]. It is a pure *place these
 * tiles* primitive — it composes nothing itself, taking a caller-supplied
 * [tile] per appearance index together with the modifier that sizes it.
 */
@Composable
fun ImageSetGrid(
    layout: ImageSetLayout,
    modifier: Modifier,
    single: Float = ImageSetLayout.SINGLE_ASPECT,
    tile: @Composable (index: Int, slot: Modifier) -> Unit,
) {
    // The size follows the span: in the feed the grid fills the available
    // width; elsewhere it is capped at the image-set width (a narrower one
    // for a Single) and fills up to that cap.
    val feed = LocalArtifactSpan.current == ArtifactSpan.Feed

    val widthFrame = if (feed) {
        modifier.fillMaxWidth()
    } else {
        val cap = if (layout.shape == ImageSetShape.Single) Metrics.imageSetSingleWidth else Metrics.imageSetWidth
        // The cap comes before fillMaxWidth so the fill stops at the cap. In the reverse order the
        // fill would fix the width first and the cap would be ignored.
        modifier.widthIn(max = cap).fillMaxWidth()
    }

    // The slot a Single tile fills: in the feed its height is capped at the
    // feed image height at the `single` ratio; elsewhere a full-width 0.8:1 slot.
    val slot = if (feed) {
        // When the full width would break the height cap, the height is capped and the width
        // shrinks. For example, ratio 0.8 under a 500px cap gives at most 400px wide.
        Modifier.heightIn(max = FeedImageHeight.max()).aspectRatio(single)
    } else {
        Modifier.fillMaxWidth().aspectRatio(ImageSetLayout.SINGLE_ASPECT)
    }

    when (layout.shape) {
        ImageSetShape.Single -> {
            Column(
                modifier = widthFrame,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Draw the tile only if the layout shows one.
                if (layout.shown > 0) tile(0, slot)
            }
        }

        ImageSetShape.Pair -> {
            // Two equal-width tiles side by side.
            Row(
                modifier = widthFrame,
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
                verticalAlignment = Alignment.Top,
            ) {
                // Indices 0 and 1 are always requested here, whatever layout.shown says, so tile
                // must handle both.
                for (index in 0 until 2) {
                    // A width-to-height ratio of 0.75268817 makes each tile taller than wide. For
                    // example, a 140px-wide tile is about 186px tall.
                    tile(index, Modifier.weight(1f).aspectRatio(ImageSetLayout.TILE_ASPECT))
                }
            }
        }

        ImageSetShape.Mosaic -> Row(
            modifier = widthFrame,
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.Top,
        ) {
            // Lead spans two stacked squares (so two squares + gap tall);
            // the two supporting tiles stack square beside it.
            tile(0, Modifier.weight(1f).twoSquaresTall())
            // Equal weight with the lead keeps both halves the same width, so the two squares plus
            // gap match the lead's height.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Spacing.step2),
                horizontalAlignment = Alignment.Start,
            ) {
                for (index in 1 until 3) {
                    tile(index, Modifier.fillMaxWidth().aspectRatio(1f))
                }
            }
        }

        ImageSetShape.Grid ->
            // A 2×2 montage of square tiles, one `step2` gap in both axes.
            Column(
                modifier = widthFrame,
                verticalArrangement = Arrangement.spacedBy(Spacing.step2),
                horizontalAlignment = Alignment.Start,
            ) {
                for (row in 0 until 2) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
                        verticalAlignment = Alignment.Top,
                    ) {
                        for (col in 0 until 2) {
                            // Indices run row by row, so row 1, column 0 is index 2.
                            tile(row * 2 + col, Modifier.weight(1f).aspectRatio(1f))
                        }
                    }
                }
            }
    }
}

/**
 * Measures the Mosaic lead at the full offered width and twice that width
 * plus the gap tall, so it matches two stacked square tiles.
 */
private fun Modifier.twoSquaresTall(): Modifier = layout { measurable, constraints ->
    val width = constraints.maxWidth
    // 2 × width + the vertical gap between the two stacked tiles.
    val height = width * 2 + Spacing.step2.roundToPx()
    // Constraints.fixed overrides the incoming height bounds, so the lead is always exactly this
    // tall. For example, a 160px width with an 8px gap gives 328px.
    val placeable = measurable.measure(Constraints.fixed(width = width, height = height))
    layout(width, height) { placeable.place(0, 0) }
}
