package life.lifeos.core.artifacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.InlineCardShape
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.surface

/**
 * Renders an image burst — a set of media relations — as a mosaic laid out by [ImageSetGrid].
 * Renders nothing when no artifact services are available.
 *
 * Each tile is a design-system surface the [ImageSetGrid] placed at an aspect, with the media painted
 * into it. The frame is fixed by the layout rule, so loading changes what is *inside* the frame, never
 * the frame.
 */
@Composable
fun ImageSetView(media: List<RoomArtifact>, origin: ArtifactViewing) {
  val services = artifactServices() ?: return
  val localizer = LocalLocalizer.current
  // Shown never exceeds media.size, so indexing media by a placed tile's index stays in range.
  val layout = ImageSetLayout.of(media.size)

  // A single image takes the first item's measured aspect, falling back to the default frame.
  val first = media.first()
  val singleAspect = services.aspects.measured(first)?.toFloat() ?: ImageSetLayout.SINGLE_ASPECT

  ImageSetGrid(
    layout = layout,
    modifier = Modifier.testTag("artifact-image-set"),
    single = singleAspect,
  ) { index, frame ->
    val artifact = media[index]
    val label = mediaOpenLabel(artifact, localizer)
    // Only the last shown tile carries the badge: six items give shown 4, so tile 3 shows +2 and
    // every other tile gets 0.
    val overflow = if (index == layout.shown - 1) layout.overflow else 0
    // The tap target is the placed tile itself, so the ripple clips to the surface's shape.
    val open = remember(services, artifact, origin, media) {
      { openMedia(services, artifact, origin, media) }
    }
    // Surface comes before clickable so the click area is the shaped tile; one label serves as
    // both the click label and the content description.
    val tile = frame
      .surface(SurfaceTone.Raised, InlineCardShape)
      .clickable(onClickLabel = label, role = Role.Button, onClick = open)
      .semantics { contentDescription = label }
      .testTag("artifact-media-open")
    Box(modifier = tile, contentAlignment = Alignment.TopStart) {
      MediaTile(
        artifact = artifact,
        roomId = origin.roomId,
        services = services,
        // Only a tile without a `+N` badge over it gets this flag.
        live = overflow == 0,
      )
      // Drawn after MediaTile so the badge stacks above the media in the Box.
      if (overflow > 0) OverflowBadge(overflow)
    }
  }
}
