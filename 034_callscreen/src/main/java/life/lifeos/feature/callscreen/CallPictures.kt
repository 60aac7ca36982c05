/*
 * Draws one call video into a caller-supplied spot, picking the source by the call's media path.
 * FeedPicture is the single entry: relay calls read a participant tile from the group-call track
 * registry, and other calls read the direct remote or local track flows. CornerPicture reuses it
 * for the overlay chip, putting the stage's other feed into the frame that cornerFrame builds.
 * Both renderers draw nothing when their source is missing.
 */
package life.lifeos.feature.callscreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.callmedia.CallVideoTracks
import life.lifeos.core.callmedia.CallVideoView
import life.lifeos.core.callmedia.VideoStyle
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallMediaPath
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.livekitmedia.ParticipantVideoView
import life.lifeos.core.livekitmedia.VideoTrackRegistry
import life.lifeos.core.strings.StringKeys

/** Width of the picture-in-picture preview. */
val PREVIEW_WIDTH = Metrics.avatarHero + Spacing.step5

/** Height of the preview: four thirds of its width. */
val PREVIEW_HEIGHT = PREVIEW_WIDTH * 4 / 3

/**
 * Routes by media path: Relay goes to the registry-based view, and every other path goes to the
 * direct track flows.
 */
@Composable
internal fun FeedPicture(call: ActiveCall, services: AppServices, spot: FeedSpot) {
    if (call.mediaPath == CallMediaPath.Relay) {
        RelayFeed(call, services, spot)
    } else {
        // Remote video is fitted rather than cropped while the policy reports screen sharing.
        DirectFeed(services.callVideo, spot, remoteFits = CallScreenPolicy.sharesScreen(call))
    }
}

/**
 * Shows the stage's other feed as an overlay in the corner chip, which is tappable only when the
 * stage allows swapping.
 */
@Composable
internal fun CornerPicture(
    call: ActiveCall,
    services: AppServices,
    stage: CallStage,
    onSwap: () -> Unit,
) {
    FeedPicture(
        call,
        services,
        FeedSpot(stage.feed.other, overlay = true, modifier = cornerFrame(stage.canSwap, "call-swap-video", onSwap)),
    )
}

/**
 * The preview chip's modifier: a fixed-size frame that, when [canSwap], is a
 * button swapping the feeds. Otherwise it is a plain picture with its
 * semantics cleared.
 */
@Composable
fun cornerFrame(canSwap: Boolean, tag: String, onSwap: () -> Unit): Modifier {
    val frame = Modifier.size(PREVIEW_WIDTH, PREVIEW_HEIGHT).clip(CardShape)
    val label = text(StringKeys.nativeCallSwapVideo)
    // Clearing semantics stops accessibility services from announcing a picture that does nothing.
    return if (!canSwap) {
        frame.clearAndSetSemantics {}
    } else {
        frame
            .clickable(interactionSource = null, indication = null, role = Role.Button, onClick = onSwap)
            .semantics { contentDescription = label }
            .testTag(tag)
    }
}

/** A relay call's video, read from the [VideoTrackRegistry]. */
@Composable
private fun RelayFeed(call: ActiveCall, services: AppServices, spot: FeedSpot) {
    // With no group-call media or no tile for the requested feed, nothing is drawn.
    val registry = services.groupCalls.media?.videoTracks ?: return
    val tile = (if (spot.feed == Feed.Remote) CallScreenPolicy.remoteTile(call) else CallScreenPolicy.localTile(call))
        ?: return
    Box(modifier = spot.modifier, contentAlignment = Alignment.TopStart) {
        ParticipantVideoView(registry = registry, tile = tile, modifier = Modifier.fillMaxSize())
    }
}

@Composable
internal fun DirectFeed(
    video: CallVideoTracks,
    spot: FeedSpot,
    remoteFits: Boolean,
) {
    // All three flows are collected before the early return, so each recomposition reaches them in
    // the same order.
    val remote by video.remote.collectAsStateWithLifecycle()
    val local by video.local.collectAsStateWithLifecycle()
    val mirrored by video.localMirrored.collectAsStateWithLifecycle()
    val feed = (if (spot.feed == Feed.Remote) remote else local) ?: return
    // Only the remote feed may be fitted, and only the local one may be mirrored; overlay spots
    // render on top.
    val style =
        if (spot.feed == Feed.Remote) {
            VideoStyle(fit = remoteFits, onTop = spot.overlay)
        } else {
            VideoStyle(mirror = mirrored, onTop = spot.overlay)
        }
    Box(modifier = spot.modifier, contentAlignment = Alignment.TopStart) {
        CallVideoView(track = feed, style = style, modifier = Modifier.fillMaxSize())
    }
}
