package life.lifeos.feature.callscreen.group

import androidx.compose.ui.unit.Dp

/**
 * An explicit [width]/[height] pair for one video tile, together with whether the grid it belongs to
 * [fits].
 */
data class TileSize(val width: Dp, val height: Dp, val fits: Boolean) {
	/** Whether the tile is shorter than [SMALL_BELOW]. */
	val small: Boolean get() = height < SMALL_BELOW
}
