package life.lifeos.core.maps

/**
 * Everything a snapshot fetch needs, in plain values, with no Android type.
 *
 * [key] is derived once for the cache decision; [camera] is carried alongside it
 * because the key holds only its zoom.
 */
public class MapSnapshotRequest(
    val key: MapSnapshotKey,
    val camera: MapCamera,
    /** Screen density the snapshot is rendered for. */
    val density: Float,
)
