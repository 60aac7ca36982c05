/*
 * Gives the three agent badge sizes as side, corner radius, glyph size and stroke width. Glyph
 * sizes come from the Metrics icon sizes, and Sm's glyph is 2 dp under Md's.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The agent status badge sizes: the badge [side], its corner [radius], the [glyph] drawn in it
 * and the stroke width ([line]) the glyph keeps. [BadgePlacement] pairs them with avatar sizes.
 */
enum class AgentBadgeSize(val side: Dp, val radius: Dp, val glyph: Dp, val line: Dp) {
    Sm(14.dp, 4.dp, Metrics.iconSizeXs - 2.dp, 1.5.dp),
    Md(16.dp, 5.dp, Metrics.iconSizeXs, 1.5.dp),
    Lg(28.dp, Metrics.agentBadgeRadius, Metrics.iconSizeSm, 2.dp),
}
