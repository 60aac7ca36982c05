package life.lifeos.feature.callscreen.group

import androidx.compose.ui.unit.Dp

/** The space the scene lays out in. */
data class SceneSpace(val width: Dp, val height: Dp)
