/*
 * Draws a wrapping legend where each chart line gets a small round swatch beside its name. Swatch
 * colours come from chartInk() by list position, so entries match the plotted series only while
 * both use the same line order.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.FlowLayout
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle

@Composable
internal fun ChartLegend(lines: List<ChartLine>) {
    val ink = chartInk()

    FlowLayout(Modifier.testTag("chart-legend"), spacing = Spacing.step4) {
        // The index, not the name, picks the ink, and ChartInk.of wraps it: with four inks, the
        // fifth line (i = 4) reuses ink 0.
        lines.forEachIndexed { i, line ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(Spacing.step2).background(ink.of(i), CircleShape))
                LifeOSText(line.name, TextStyle.CaptionRegular, color = Palette.inkSecondary, maxLines = 1)
            }
        }
    }
}
