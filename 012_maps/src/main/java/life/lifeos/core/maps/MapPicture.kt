/*
 * A map picture is in one of three states: pending, a ready bitmap, or failed with a reason.
 */
package life.lifeos.core.maps

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.ImageBitmap

@Immutable
sealed interface MapPicture {
    data object Pending : MapPicture

    data class Ready(val image: ImageBitmap) : MapPicture

    data class Failed(val reason: String) : MapPicture
}
