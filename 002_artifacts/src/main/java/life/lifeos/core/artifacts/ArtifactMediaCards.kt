package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Width equals height, giving the square photo preview.
 */
private const val IMAGE_ASPECT = 1f

/**
 * Width over height, about 1.78; a 320-wide preview is 180 tall.
 */
private const val VIDEO_ASPECT = 16f / 9f

/**
 * Standard image card: a square photo preview inside the shared media card.
 */
@Composable
fun ArtifactImageCard(
    origin: ArtifactViewing,
    target: ArtifactActionTarget = remember(origin) { ArtifactActionTarget(origin) },
) = MediaCard(
    look =
        MediaCardLook(
            mark = IconName.IMAGE,
            actions = ArtifactActionSet.Image,
            aspect = IMAGE_ASPECT,
            openLabel = StringKeys.conversationArtifactsImageEnlarge,
        ),
    origin = origin,
    target = target,
) { services -> PhotoTile(origin.artifact, origin.roomId, services) }

/**
 * Standard video card, the sibling of [ArtifactImageCard]: a 16:9 video preview inside the shared media card.
 */
@Composable
fun ArtifactVideoCard(
    origin: ArtifactViewing,
    target: ArtifactActionTarget = remember(origin) { ArtifactActionTarget(origin) },
) = MediaCard(
    look =
        MediaCardLook(
            mark = IconName.VIDEO_CAMERA,
            actions = ArtifactActionSet.Video,
            aspect = VIDEO_ASPECT,
            openLabel = StringKeys.conversationArtifactsSiteOpenLabel,
        ),
    origin = origin,
    target = target,
) { services -> VideoTile(VideoTileSpec(artifact = origin.artifact, roomId = origin.roomId, mode = VideoTileMode.Card), services) }

/**
 * A standard card (frame, headline, actions) around a media preview [tile]. Tapping the preview opens
 * the artifact via [openMedia]; nothing is shown inside the frame when no artifact services are available.
 */
@Composable
private fun MediaCard(
    look: MediaCardLook,
    origin: ArtifactViewing,
    target: ArtifactActionTarget,
    tile: @Composable (ArtifactServices) -> Unit,
) {
    val l = LocalLocalizer.current
    val artifact = origin.artifact
    val facts = rememberArtifactFacts(origin)
    // The caption draws on the remembered facts as well as the artifact, so it follows them when
    // they change.
    val headline = ArtifactHeadline(look.mark, ArtifactCaption.title(artifact, l), ArtifactCaption.of(artifact, facts, l))
    // Remembered on target, headline and look, so the frame spec is rebuilt only when one of them
    // changes; cards here carry the look's actions.
    val spec =
        remember(target, headline, look) {
            ArtifactFrameSpec(target = target, headline = headline, actions = look.actions)
        }
    // The frame is drawn even when no artifact services are available, but its content returns
    // early and stays empty; the open action passes a one-item list, so only this artifact is
    // offered to openMedia.
    ArtifactCardFrame(spec, cover = {
        val svc = artifactServices() ?: return@ArtifactCardFrame
        val openLabel = text(look.openLabel, mapOf("name" to artifact.name))
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(look.aspect)
                .background(Palette.mediaBackdrop)
                .clickable(role = Role.Button, onClickLabel = openLabel) { openMedia(svc, artifact, origin, listOf(artifact)) }
                .semantics { contentDescription = openLabel }
                .testTag("artifact-media-open"),
        ) { tile(svc) }
    })
}
