package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.InlineCardShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.pulse

// Per-tile placeholder
private val imageSetSkeletonTile: @Composable (index: Int, frame: Modifier) -> Unit =
    { _, frame ->
        Box(
            modifier = frame
                .surface(tone = SurfaceTone.Sunken, shape = InlineCardShape)
                .testTag("artifact-image-set-skeleton-tile"),
        )
    }

/**
 * The loading state of an image set — the [ImageSetGrid] shape with no media in it.
 *
 * It renders the *same* layout the set will settle into, not a generic box: for a four-photo burst the
 * skeleton is a 2×2, so the tiles fill in with no shift when they arrive. The whole grid pulses.
 *
 * [tiles] is the count of media a member is waiting on: the layout applies the set cap, so a large
 * burst's skeleton is four cells, the same 2×2 its four arriving tiles will occupy.
 */
@Composable
fun ImageSetSkeleton(tiles: Int, modifier: Modifier = Modifier) {
    // The cap applies here too: nine pending items give shown 4 and overflow 5, yet the content
    // ignores both the index and the overflow, so no badge is drawn and every cell is the same
    // raised block.
    ImageSetGrid(
        layout = ImageSetLayout.of(tiles),
        modifier = modifier
            .testTag("artifact-image-set-skeleton")
            .pulse(),
        single = 0f,
    ) { _, frame ->
        // A block on the raised tone; the frame carries the size, so the cell is neither collapsed
        // nor stretched.
        Box(frame.surface(SurfaceTone.Raised, InlineCardShape))
    }
}
