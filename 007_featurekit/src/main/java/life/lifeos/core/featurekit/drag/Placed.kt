/*
 * A drop target's screen bounds plus its current, possibly absent, spot.
 */
package life.lifeos.core.featurekit.drag

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect

internal class Placed(
    val bounds: Rect,
    val spot: State<DropSpot?>,
)
