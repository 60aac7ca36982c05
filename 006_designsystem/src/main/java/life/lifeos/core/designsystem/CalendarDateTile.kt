/*
 * Draws a fixed-size outlined tile that stacks a short month label above a large day value, both
 * centred, to show a single calendar date.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

@Composable
fun CalendarDateTile(
    month: String,
    day: String,
    modifier: Modifier = Modifier,
) {
    // Merging descendant semantics lets accessibility services read the month and day as one
    // element; the empty block adds no further properties.
    Column(
        modifier = modifier
            .size(width = Metrics.calendarDateTileWidth, height = Metrics.calendarDateTileHeight)
            .border(Spacing.hair, Palette.line, InlineCardShape)
            .semantics(mergeDescendants = true) { },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LifeOSText(month, TextStyle.MonoS, color = Palette.danger, maxLines = 1)
        LifeOSText(day, TextStyle.Display, color = Palette.ink, maxLines = 1)
    }
}
