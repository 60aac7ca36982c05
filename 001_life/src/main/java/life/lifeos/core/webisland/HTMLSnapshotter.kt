/*
 * Suspending contract that turns an OfflineBundle and SnapshotFrame into an ImageBitmap, or null.
 */
package life.lifeos.core.webisland

import androidx.compose.ui.graphics.ImageBitmap

interface HTMLSnapshotter {
    suspend fun snapshot(bundle: OfflineBundle, frame: SnapshotFrame): ImageBitmap?
}
