/*
 * Lays out a vertical list of steps where each row pairs a circular badge, showing the step's
 * one-based position, with the step's text, using spacing, sizes and colours from Spacing, Metrics
 * and Palette.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Numbered instruction list: each step's text beside its number in a filled circle. */
@Composable
fun NumberedInstructions(steps: List<String>, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        // The index is zero-based, so the badge shows index + 1: the first step reads "1". An
        // empty list draws no rows.
        steps.forEachIndexed { index, step ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
                verticalAlignment = Alignment.Top,
            ) {
                // The background's CircleShape turns the square Metrics.iconSize box into a
                // circular badge with the number centred.
                Box(
                    modifier = Modifier
                        .size(Metrics.iconSize)
                        .background(Palette.bgSubtle, CircleShape),
                    contentAlignment = Alignment.Center,
                ) { LifeOSText((index + 1).toString(), TextStyle.Label, color = Palette.ink) }
                // weight(1f) gives the text the row's leftover width beside the fixed badge. The
                // top padding shifts it down, since the row aligns to the top.
                LifeOSText(
                    step,
                    TextStyle.Body,
                    modifier = Modifier.weight(1f).padding(top = Spacing.section),
                    color = Palette.ink,
                )
            }
        }
    }
}
