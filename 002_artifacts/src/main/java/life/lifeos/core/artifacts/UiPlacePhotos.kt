package life.lifeos.core.artifacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import life.lifeos.core.designsystem.SnippetShape
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** The side of a place's inline photo. */
private val PHOTO_SIDE = 56.dp

/** A photo resolver for a host: one [UiTreeImages] over the host's own image lookup. */
@Composable
fun rememberPlaceImages(host: UiTreeHost): UiTreeImages =
    remember(host) { UiTreeImages(host::image) }

/**
 * A place's inline photo: ONE thumbnail that opens [UiPictureViewer] on press, with every ready photo
 * of the place paged inside the viewer.
 *
 * Renders nothing when no photo is ready or still loading. A still-loading photo holds the slot with a
 * skeleton, so the row's layout does not jump when it lands.
 */
@Composable
fun PlacePhoto(place: GeoPlace, images: UiTreeImages) {
    // Pairs each photo with its resolved image and drops any that are neither ready nor pending.
    // Order is kept, so the cover is the first usable photo.
    val looks = place.photos
        .map { photo -> photo to images.image(photo.src) }
        .filter { (_, image) -> image is UiTreeImage.Ready || image == UiTreeImage.Pending }
    // A pending first photo becomes the cover, so the slot shows a skeleton even if later photos
    // are ready.
    val coverImage = looks.firstOrNull()?.second ?: return
    val description = text(StringKeys.conversationPersonCardPhoto, mapOf("name" to place.name))
    var viewing by remember { mutableStateOf(false) }
    val slotModifier = Modifier
        .size(PHOTO_SIDE)
        .clip(SnippetShape)
    // Only a ready cover is clickable, so the viewer opens only when the cover is the first ready
    // photo.
    when (coverImage) {
        is UiTreeImage.Ready -> ArtifactImage(
            source = coverImage.thumbnail,
            modifier = slotModifier
                .clickable(
                    role = Role.Button,
                    onClickLabel = text(StringKeys.conversationPersonCardOpenPhoto),
                    onClick = { viewing = true },
                )
                .semantics { contentDescription = description }
                .testTag("ui-tree-place-photo"),
        )
        else -> ArtifactSkeleton(
            modifier = slotModifier.testTag("ui-tree-place-photo-pending"),
            label = text(StringKeys.conversationArtifactsImageLoading),
            fill = nestedFill,
        )
    }
    // Pages are rebuilt from the current looks, so pending photos are skipped.
    if (viewing) {
        // Every ready photo, in order.
        val pages = looks.mapNotNull { (photo, shown) ->
            (shown as? UiTreeImage.Ready)
                ?.let { UiPicturePage(it.full, UiImageNode(photo.src, description, photo.credit, 1f)) }
        }
        // Because of that, start = 0 always opens on the cover's page.
        UiPictureViewer(pages = pages, start = 0, onClose = { viewing = false })
    }
}
