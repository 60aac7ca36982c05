/*
 * Renders text as a one-line caption chip on a rounded backdrop, using design-system tokens.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun MediaBadge(text: String, modifier: Modifier = Modifier) {
    // Background comes before padding, so the backdrop covers the padded area.
    LifeOSText(
        text,
        TextStyle.Caption,
        modifier
            .background(Palette.mediaBackdrop, RoundedCornerShape(Metrics.agentBadgeRadius))
            .padding(horizontal = Spacing.n6, vertical = Spacing.section),
        Palette.panelInk,
        maxLines = 1,
    )
}
