package life.lifeos.core.maps

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import life.lifeos.core.designsystem.LocalKitLog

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

/** Overrides the platform snapshotter; when null, [platformMapSnapshots] is used. */
val LocalMapSnapshots = staticCompositionLocalOf<MapSnapshots?> { null }

/** Log component for map events. */
const val MAPS_COMPONENT: String = "maps"

@Composable
fun mapSnapshots(): MapSnapshots =
    LocalMapSnapshots.current ?: platformMapSnapshots()

/**
 * The picture for [request]: a cached bitmap right away if there is one, otherwise
 * pending until the snapshot resolves to a bitmap or a failure.
 */
@Composable
fun rememberMapPicture(request: MapSnapshotRequest?): MapPicture {
    val snapshots = mapSnapshots()
    val log = LocalKitLog.current
    val key = request?.key
    // Keyed on the request key, so a new key starts again from the cache check while
    // recompositions with the same key keep the current picture.
    val picture = remember(key) {
        mutableStateOf<MapPicture>(
            key?.let { snapshots.cached(it) }?.let { MapPicture.Ready(it) } ?: MapPicture.Pending
        )
    }
    LaunchedEffect(key) {
        // A cache hit starts as Ready and skips the snapshot, and a null request stays Pending.
        if (request == null || picture.value !is MapPicture.Pending) return@LaunchedEffect
        try {
            // A null snapshot leaves the picture pending.
            snapshots.snapshot(request)?.let { picture.value = MapPicture.Ready(it) }
        } catch (e: MapSnapshotFailure) {
            // Only MapSnapshotFailure becomes Failed; any other exception leaves the effect
            // unhandled.
            log.failed(
                MAPS_COMPONENT,
                "map_snapshot_failed",
                mapOf("reason" to e.reason, "theme" to request.key.theme.name.lowercase()),
            )
            picture.value = MapPicture.Failed(e.reason)
        }
    }
    return picture.value
}
