package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private val DrawerBadgeShape = RoundedCornerShape(Metrics.planTagRadius)

/**
 * A status label for the menu: quiet single-line type on a faint pill.
 * Beta uses the info colors, every other tone the neutral ones.
 */
@Composable
fun DrawerBadge(text: String, tone: DrawerBadgeTone, modifier: Modifier = Modifier) {
    // Only Beta is singled out, so any other tone gets the neutral pill.
    val fill = if (tone == DrawerBadgeTone.Beta) Palette.infoSoft else Palette.surfaceSunken
    val ink = if (tone == DrawerBadgeTone.Beta) Palette.info else Palette.inkSecondary

    LifeOSText(
        text = text,
        style = TextStyle.Label,
        color = ink,
        maxLines = 1,
        modifier = modifier
            .heightIn(min = Metrics.planTagHeight)
            .elevation(emptyList(), DrawerBadgeShape, fill)
            .padding(horizontal = Spacing.step2, vertical = Spacing.section),
    )
}
