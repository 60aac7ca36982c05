package life.lifeos.core.maps

import androidx.compose.runtime.Immutable

/** Everything a live map draws: geographic points, the line between them, and its selection. */
@Immutable
internal data class LiveMapContent(
    val points: List<MapPoint>,
    val line: MapLine? = null,
    val selected: Int? = null,
)
