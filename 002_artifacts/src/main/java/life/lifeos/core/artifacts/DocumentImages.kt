package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable
import life.lifeos.core.contracts.ArtifactDocumentImage
import life.lifeos.core.contracts.ArtifactDocumentImageStatus
import life.lifeos.core.designsystem.RemoteImageSource

@Immutable
class DocumentImages(
    private val roomId: String,
    private val artifactId: String,
    images: List<ArtifactDocumentImage>,
) : UiTreeImages {
    /**
     * If two images share a src, the later one in the list wins.
     */
    private val bySrc = images.associateBy { it.src }

    override fun image(src: String): UiTreeImage {
        // An src that is absent from the list is Missing, which is distinct from Failed.
        val image = bySrc[src] ?: return UiTreeImage.Missing
        // Only Ready images are loaded; any other status shows as failed.
        if (image.status != ArtifactDocumentImageStatus.Ready) return UiTreeImage.Failed
        val path = "/rooms/$roomId/artifacts/$artifactId/document-images/${image.id}"
        // Persistently cached under the image's id.
        val disk = RemoteImageSource.Caching.Persistent("document:${image.id}")
        return UiTreeImage.Ready(
            thumbnail = RemoteImageSource(path = "$path/thumbnail", caching = disk),
            full = RemoteImageSource(path = path, caching = disk),
        )
    }
}

/** Serves each ready image's thumbnail in place of its full bytes. */
fun UiTreeImages.thumbnailsInPlace(): UiTreeImages = object : UiTreeImages {
    // Only Ready images change; null and other states pass through untouched.
    override fun image(src: String): UiTreeImage = when (val cached = this@thumbnailsInPlace.image(src)) {
        is UiTreeImage.Ready -> cached.copy(inPlace = cached.thumbnail)
        else -> cached
    }
}
