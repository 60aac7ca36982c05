package life.lifeos.core.maps

import androidx.compose.ui.graphics.ImageBitmap

/** No platform snapshot engine on the desktop: nothing is cached and every snapshot fails. */
internal object DesktopMapSnapshots : MapSnapshots {
    override val live: Boolean = false

    /**
     * Always null whatever the key, so no request is ever answered from a cache.
     */
    override fun cached(key: MapSnapshotKey): ImageBitmap? = null

    override suspend fun snapshot(request: MapSnapshotRequest): ImageBitmap {
        throw MapSnapshotFailure("platform_without_maps")
    }
}
