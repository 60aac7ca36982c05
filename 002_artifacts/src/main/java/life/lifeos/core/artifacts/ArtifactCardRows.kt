/*
 * Lays out a given number of cards in wrapping rows through Compose's `FlowRow`, delegating each
 * card's content to `cell`.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.Spacing

/**
 * [ArtifactCardLayout.Rows]: the [count] cards side by side, wrapping onto a new row when the
 * width runs out; [cell] draws the card at an index.
 */
@Composable
internal fun ArtifactCardRows(count: Int, cell: @Composable (Int) -> Unit) {
    // The same `step2` gap separates cards within a row and rows from each other.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // `cell` receives indices 0 to `count - 1`, and a count of zero draws nothing.
        repeat(count) { cell(it) }
    }
}
