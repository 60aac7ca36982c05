package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler

import life.lifeos.core.artifacts.LinkCard
import life.lifeos.core.artifacts.LinkCardSpec
import life.lifeos.core.artifacts.LinkCardText
import life.lifeos.core.contracts.RoomLinkPreview
import life.lifeos.core.designsystem.RemoteImage
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.designsystem.bubbleLinkWidth
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * A resolved link preview under a message. Opens the URL on tap.
 */
@Composable
fun MessageLinkPreview(
    preview: RoomLinkPreview,
    roomId: String,
    messageId: String,
) {
    val uri = LocalUriHandler.current
    // Keyed on the handler and the preview, so LinkCard gets the same lambda across recompositions
    // until either changes.
    val open = remember(uri, preview) { { uri.openUri(preview.url) } }
    val content = LinkCardText(
        title = preview.title,
        line = preview.domain,
        openLabel = text(StringKeys.nativeArtifactsOpenOnWebLabel, mapOf("name" to preview.title)),
    )
    val coverSource = linkPreviewCover(roomId, messageId, preview)
    // With no source the slot stays null, so the card renders without a cover.
    val cover: (@Composable () -> Unit)? = coverSource?.let {
        { RemoteImage(source = it, placeholder = {}, modifier = Modifier.fillMaxSize()) }
    }
    LinkCard(
        LinkCardSpec(content, "message-link-preview", open, cover),
        Modifier.width(bubbleLinkWidth()),
    )
}

/**
 * The image request for a link preview's cover, with the revision as the `v` query parameter
 * and persistent caching keyed on it. `null` when the preview has no cover revision.
 */
fun linkPreviewCover(
    roomId: String,
    messageId: String,
    preview: RoomLinkPreview,
): RemoteImageSource? {
    // A preview without a cover revision gets no image request at all.
    val revision = preview.coverRevision ?: return null
    // The revision is both the `v` parameter and the cache key, so a new revision fetches a new
    // image instead of reusing the cached one.
    return RemoteImageSource(
        path = "/rooms/$roomId/messages/$messageId/link-preview-cover",
        query = mapOf("v" to revision),
        caching = RemoteImageSource.Caching.Persistent(revision = revision),
    )
}
