package life.lifeos.core.artifacts

import life.lifeos.core.maps.MapLine
import life.lifeos.core.maps.MapPoint

/** The parsed props of one Map node. */
data class UiMap(
    val points: List<MapPoint>,
    val line: MapLine?,
    val image: String?,
    val result: String?,
    val attribution: String?,
)
