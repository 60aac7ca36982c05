package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable
import life.lifeos.core.contracts.AnswerUiImage
import life.lifeos.core.contracts.AnswerUiImageStatus
import life.lifeos.core.designsystem.RemoteImageSource

/**
 * Resolves the image refs a generated-UI answer carries.
 *
 * A ref resolves by exact equality against the `src` of each [AnswerUiImage]; anything else
 * resolves to [UiTreeImage.Missing].
 */
@Immutable
class AnswerUiImages(
    private val roomId: String,
    private val messageId: String,
    images: List<AnswerUiImage>?,
) : UiTreeImages {
    /**
     * With duplicate src values, the last image wins. A null list gives an empty map, so every ref
     * resolves to Missing.
     */
    private val bySrc: Map<String, AnswerUiImage> = (images ?: emptyList()).associateBy { it.src }

    override fun image(src: String): UiTreeImage {
        // The path and cache key are only built for a known src.
        val image = bySrc[src] ?: return UiTreeImage.Missing
        // For example, room "r1", message "m2" and image "i3" give
        // /rooms/r1/messages/m2/ui-images/i3.
        val path = "/rooms/$roomId/messages/$messageId/ui-images/${image.id}"
        // Thumbnail and full image share one persistent cache entry per image id.
        val disk = RemoteImageSource.Caching.Persistent(revision = "${image.id}:ready")
        // Failed and Unknown both map to Failed, so a status this client doesn't know shows as a
        // failed image.
        return when (image.status) {
            is AnswerUiImageStatus.Pending -> UiTreeImage.Pending
            is AnswerUiImageStatus.Ready -> UiTreeImage.Ready(
                thumbnail = RemoteImageSource(path = "$path/thumbnail", caching = disk),
                full = RemoteImageSource(path = path, caching = disk),
            )
            is AnswerUiImageStatus.Failed,
            is AnswerUiImageStatus.Unknown,
            -> UiTreeImage.Failed
        }
    }
}
