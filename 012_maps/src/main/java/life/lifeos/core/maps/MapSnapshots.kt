package life.lifeos.core.maps

import androidx.compose.ui.graphics.ImageBitmap

/**
 * The capability a backend exposes to render a map as a finished bitmap.
 */
public interface MapSnapshots {

    /**
     * The finished render for the state [request] describes, fetched if needed,
     * or null.
     *
     * @throws MapSnapshotFailure when the snapshot could not be produced.
     */
    @Throws(MapSnapshotFailure::class)
    public suspend fun snapshot(request: MapSnapshotRequest): ImageBitmap?

    /**
     * The finished render for [key], if an identical state was produced before,
     * or null.
     */
    public fun cached(key: MapSnapshotKey): ImageBitmap?

    /**
     * True when this backend's snapshots track real state.
     */
    public val live: Boolean
}
