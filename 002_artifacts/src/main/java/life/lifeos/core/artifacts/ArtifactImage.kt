package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.ArtifactPreviewImage
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.ImageFit
import life.lifeos.core.designsystem.RemoteImage
import life.lifeos.core.designsystem.RemoteImageSource
import androidx.compose.foundation.layout.BoxScope
import life.lifeos.core.designsystem.ImageFailureScope
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** The image preview for [artifact]. The dark preview is requested only when the artifact declares one. */
public fun RemoteImageSource.Companion.preview(artifact: RoomArtifact, roomId: String, dark: Boolean = false): RemoteImageSource = if (dark && hasDarkPreview(artifact)) {
    // Replaces any query parameters with theme=dark, so the dark rendition comes from the same
    // preview endpoint.
    val remote = artifactPreview(roomId, artifact.id).copy(
        query = mapOf("theme" to "dark"),
    )
    // The dark rendition gets its own cache key, so it is never served as, or overwrites, the
    // light preview of the same hash.
    remote.stored(ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Preview, "dark"))
} else {
    artifactPreview(roomId, artifact.id).stored(ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Preview))
}
/**
 * False when the preview is not an image preview or its dark flag is unset.
 */
public fun hasDarkPreview(artifact: RoomArtifact): Boolean = (artifact.preview as? ArtifactPreviewImage)?.dark == true

/** The full-fidelity rendition: the original bytes. */
public fun RemoteImageSource.Companion.content(artifact: RoomArtifact, roomId: String): RemoteImageSource =
    artifactContent(roomId, artifact.id).stored(ArtifactCacheKey.original(artifact))

/** The image a feed cell paints, or null for a kind with no image rendition. */
public fun RemoteImageSource.Companion.thumbnail(artifact: RoomArtifact, roomId: String): RemoteImageSource? =
    when (ArtifactThumbnail.source(artifact)) {
        // Feed cells always paint the light preview, whatever the theme.
        ArtifactThumbnail.Preview -> RemoteImageSource.preview(artifact, roomId, dark = false)
        ArtifactThumbnail.Content -> RemoteImageSource.content(artifact, roomId)
        // A video frame or no rendition yields no image source here.
        ArtifactThumbnail.VideoFrame, ArtifactThumbnail.None -> null
    }

/** Stores the image under the artifact's cache key, or leaves it unchanged without one. */
private fun RemoteImageSource.stored(key: ArtifactCacheKey?): RemoteImageSource = if (key != null) {
    // The image is cached at the key's relative path.
    copy(caching = RemoteImageSource.Caching.Stored(key.relativePath))
} else {
    // Without a key the source keeps the caching it was given.
    this
}

/** Renders an artifact image, reporting its size to [onSize]. Nothing is painted while loading or on failure. */
@Composable
public fun ArtifactImage(
    source: RemoteImageSource,
    modifier: Modifier = Modifier,
    fit: ImageFit = ImageFit.Fill,
    onSize: ((Int, Int) -> Unit)? = null,
): Unit = RemoteImage(source = source, modifier = modifier, fit = fit, onSize = onSize, placeholder = {}, failure = { _, _ -> })

/**
 * The retry tile fills the parent's bounds and hands the given retry callback straight to its
 * button.
 */
private val imageRetryContent: @Composable ImageFailureScope.(retry: () -> Unit) -> Unit =
    { retry ->
        TileRetry(
            title = text(StringKeys.conversationArtifactsImageRetry),
            onRetry = retry,
            modifier = Modifier.matchParentSize(),
        )
    }

/**
 * The skeleton fills the image area and gives a readable loading description.
 */
private val imageLoadingContent: @Composable BoxScope.() -> Unit =
    {
        ArtifactSkeleton(
            modifier = Modifier.matchParentSize(),
            label = text(StringKeys.conversationArtifactsImageLoading),
        )
    }
