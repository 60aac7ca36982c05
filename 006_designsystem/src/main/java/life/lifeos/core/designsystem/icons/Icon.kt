/*
 * Adapts IconName for callers. Icon draws through LifeOSIcon with a muted default tint, and
 * imageVectorFor builds the vector at Metrics.iconSize.
 */
package life.lifeos.core.designsystem.icons

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette

/** A row glyph in the muted ink, described by [contentDescription] when it says something. */
@Composable
fun Icon(
    name: IconName,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    tint: Color = Palette.inkMuted,
) {
    // Semantics are added only for a non-null description; null leaves the caller's modifier as
    // given.
    val described = contentDescription?.let { modifier.semantics { this.contentDescription = it } } ?: modifier
    LifeOSIcon(name, described, tint = tint)
}

/** The vector of [name] at the standard icon size. */
fun imageVectorFor(name: IconName): ImageVector = name.vector(Metrics.iconSize)
