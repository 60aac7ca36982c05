/*
 * Draws the brand images for the auth screens. AuthAppIcon shows the brandAppIcon painter at
 * Metrics.authAppIconSize, clipped to Metrics.authAppIconRadius corners, with a null content
 * description so it adds no spoken label. BrandWordmark passes its height straight to BrandMark as
 * the size.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

/** The app icon above the sign-in and welcome screens: the brand icon bitmap, decorative. */
@Composable
fun AuthAppIcon(modifier: Modifier = Modifier) {
    Image(
        painter = brandAppIcon(),
        contentDescription = null,
        modifier = modifier
            .size(Metrics.authAppIconSize)
            .clip(RoundedCornerShape(Metrics.authAppIconRadius)),
    )
}

/** The brand wordmark at [height]: the brand mark, drawn as vectors. */
@Composable
fun BrandWordmark(height: androidx.compose.ui.unit.Dp, modifier: Modifier = Modifier) {
    BrandMark(size = height, modifier = modifier)
}
