package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

import life.lifeos.core.designsystem.RemoteImageSource

/** One image source, resolved by the host. */
@Immutable
sealed interface UiTreeImage {
    /** An image the host has at hand: a thumbnail and the full image. */
    data class Ready(
        val thumbnail: RemoteImageSource,
        val full: RemoteImageSource,
        /** The source drawn in place; defaults to [full]. */
        val inPlace: RemoteImageSource = full,
    ) : UiTreeImage

    /** The host is still fetching the image. */
    data object Pending : UiTreeImage

    /** The host could not produce the image. */
    data object Failed : UiTreeImage

    /** No image for this source; nothing is shown. */
    data object Missing : UiTreeImage
}
