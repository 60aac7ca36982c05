/*
 * Renders a card listing feature rows: the string overload wraps each line in a FeatureListItem
 * and delegates to the item overload, which lays out a padded column with one row per item. Each
 * row pairs a fixed-size tile holding an icon with body text.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Glyph + copy rows on a card surface. */
@Composable
fun FeatureList(lines: List<String>, modifier: Modifier = Modifier) =
    FeatureList(lines.map(::FeatureListItem), modifier)

// Distinct JVM name: both overloads erase to FeatureList(List, Modifier).
@Composable
@JvmName("FeatureListOfItems")
fun FeatureList(items: List<FeatureListItem>, modifier: Modifier = Modifier) {
    // Gaps between rows come from spacedBy, so rows add no spacing of their own; an empty list
    // still draws the padded card surface.
    Column(
        modifier = modifier.fillMaxWidth().surface(SurfaceTone.Plain, CardShape).padding(Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        // Rows follow list order, and duplicate items each get their own row.
        items.forEach { FeatureLine(it) }
    }
}

@Composable
private fun FeatureLine(item: FeatureListItem) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed tile size keeps icons aligned in one column whatever the text length.
        Box(
            modifier = Modifier
                .size(Metrics.featureTileSize)
                .background(Palette.onAccent, GlyphTileShape),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSIcon(
                name = item.icon,
                size = Metrics.iconSizeCompact,
                tint = Palette.inkSecondary,
            )
        }
        // weight(1f) gives the text only the row width left after the tile and gap, so long copy
        // stays inside the card.
        LifeOSText(
            item.text,
            TextStyle.Body,
            modifier = Modifier.weight(1f),
            color = Palette.ink,
        )
    }
}
