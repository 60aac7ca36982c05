package life.lifeos.core.maps

import androidx.compose.ui.unit.IntSize

/**
 * Everything that shapes a snapshot. [size] is in the key because a snapshot is
 * a *bitmap*: a different size is a different picture.
 *
 * Note what is left out: a point's [MapPoint.label]. [of] clears it, so keys
 * that differ only in labels are equal.
 */
public data class MapSnapshotKey private constructor(
    val points: List<MapPoint>,
    val zoom: Double,
    val theme: MapTheme,
    val size: IntSize,
    val line: MapLine? = null,
) {
    /**
     * The constructor is private, so keys built here always have labels cleared; requests
     * differing only in captions share one cache entry.
     */
    public companion object {
        /** Build a snapshot key from the inputs that actually draw the map. */
        public fun of(
            points: List<MapPoint>,
            camera: MapCamera,
            theme: MapTheme,
            size: IntSize,
            line: MapLine? = null,
        ): MapSnapshotKey = MapSnapshotKey(
            points = points.map { it.copy(label = null) },
            zoom = camera.zoom,
            theme = theme,
            size = size,
            line = line,
        )
    }
}
