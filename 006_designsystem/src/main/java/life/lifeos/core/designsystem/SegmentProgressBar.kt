/*
 * Draws at most 32 tones as equal-width, pill-shaped dashes in one row, each coloured by its tone.
 * It also reports how many tones are Done as progress for accessibility services. The composable
 * trims and counts the list first, then a private mapping picks each dash's colour.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics

/** A segmented progress strip, one dash per tone. */
@Composable
fun SegmentProgressBar(
    tones: List<SegmentTone>,
    modifier: Modifier = Modifier,
) {
    // Tones past the cap are dropped before counting, so a list of 40 tones draws and counts only
    // its first 32.
    val shown = tones.take(MAX_SEGMENTS)
    // An empty list emits nothing: no row and no semantics.
    if (shown.isEmpty()) return
    val done = shown.count { it == SegmentTone.Done }

    Row(
        modifier = modifier.fillMaxWidth().semantics {
            // With 4 dashes and 2 Done, this reports 2 on a 0 to 4 range with 3 steps, so values
            // land on whole segments; Active dashes do not count as done.
            progressBarRangeInfo =
                ProgressBarRangeInfo(done.toFloat(), 0f..shown.size.toFloat(), shown.size - 1)
        },
        horizontalArrangement = Arrangement.spacedBy(Spacing.section),
        verticalAlignment = Alignment.Top,
    ) {
        // Every dash has weight 1f, so after the gaps the width splits evenly.
        shown.forEach { tone ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(Spacing.section + Spacing.hair)
                    .background(colour(tone), PillShape),
            )
        }
    }
}

@Composable
@ReadOnlyComposable
private fun colour(tone: SegmentTone): Color = when (tone) {
    SegmentTone.Done -> Palette.accent
    SegmentTone.Active -> Palette.accentSoft
    SegmentTone.Waiting -> Palette.line
}

/** Most segments drawn; further tones are dropped. */
private const val MAX_SEGMENTS = 32
