package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName

/** The agent tile: a rounded square in the agent colour with the agent glyph centred on it. */
@Composable
fun AgentFolderGlyph(modifier: Modifier = Modifier, size: Dp = Metrics.iconSize) {
  Box(
    modifier = modifier
      .size(size)
      .background(Palette.agent, RoundedCornerShape(AGENT_CORNER_PERCENT))
      // Decorative: hidden from accessibility services.
      .clearAndSetSemantics { },
    contentAlignment = Alignment.Center,
  ) {
    // The glyph is half the tile's size, so a 48.dp tile carries a 24.dp glyph, centred by the
    // Box's alignment.
    LifeOSIcon(name = IconName.AGENT, size = size * AGENT_GLYPH_RATIO, tint = Palette.logoOnAccent)
  }
}

/**
 * Values near 1f let the glyph reach into the rounded corners.
 */
private const val AGENT_GLYPH_RATIO = 0.5f

/** Corner radius in percent of the tile size. */
private const val AGENT_CORNER_PERCENT = 25
