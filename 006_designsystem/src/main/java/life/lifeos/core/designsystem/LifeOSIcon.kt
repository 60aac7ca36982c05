package life.lifeos.core.designsystem

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.icons.iconStroke
import life.lifeos.core.designsystem.icons.vector

// The icon size steps, smallest to largest, that [iconStep] picks from.
private val ICON_LADDER = listOf(
    Metrics.iconSizeXs,
    Metrics.iconSizeSm,
    Metrics.iconSizeCompact,
    Metrics.iconSize,
    Metrics.iconSizeLg,
    Metrics.iconSizeXl,
    Metrics.iconSizeXxl,
)

/**
 * Pure decorative icon — [contentDescription][androidx.compose.ui.semantics.contentDescription]
 * is null, so screen readers skip it.
 */
@Composable
public fun LifeOSIcon(
    name: IconName,
    modifier: Modifier = Modifier,
    size: Dp = Metrics.iconSize,
    tint: Color = Palette.ink,
) {
    // The vector is built at the same size it is drawn at. The tint filter replaces the vector's
    // own colours, so only tint decides the drawn colour.
    Image(
        painter = rememberVectorPainter(name.vector(size)),
        contentDescription = null,
        modifier = modifier.size(size),
        contentScale = ContentScale.Fit,
        colorFilter = ColorFilter.tint(tint),
    )
}

/**
 * An icon drawn with [size], keeping the outline weight it has at [line] — so its strokes
 * read at the weight they're drawn for, not thickened or thinned to fit [size].
 */
@Composable
internal fun StrokedIcon(name: IconName, size: Dp, line: Dp, tint: Color) {
    Image(
        painter = rememberVectorPainter(name.vector(iconStroke * (size / line))),
        contentDescription = null,
        modifier = Modifier.size(size),
        contentScale = ContentScale.Fit,
        colorFilter = ColorFilter.tint(tint),
    )
}

/**
 * Semantic-tone icon — the tone supplies the tint instead of a fixed ink.
 */
@Composable
public fun LifeOSIcon(
    name: IconName,
    tone: IconTone,
    modifier: Modifier = Modifier,
    size: Dp = Metrics.iconSize,
) {
    // Delegates so both overloads share the same painter, null description and tint filter.
    LifeOSIcon(name = name, modifier = modifier, size = size, tint = tone.color)
}

/**
 * The largest step on the LifeOS icon ladder that fits [limit], or the smallest step when
 * none fits.
 */
public fun iconStep(limit: Dp): Dp = ICON_LADDER.lastOrNull { it <= limit } ?: ICON_LADDER.first()
