package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ProgressBar
import life.lifeos.core.designsystem.ProgressTone
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.focusRing
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.InlineCardShape
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.PillShape
import life.lifeos.core.designsystem.stateLayer
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The inline video message card: a [VideoTile] in message mode on a raised
 * surface. Tapping the card opens the shared media viewer; an optional [meta]
 * rail sits in the bottom-end corner above the progress bar.
 */
@Composable
fun VideoMessageView(origin: ArtifactViewing, meta: (@Composable () -> Unit)?) {
    // Without artifact services the card draws nothing at all.
    val services = artifactServices() ?: return
    val artifact = origin.artifact
    // The same label serves as the click label and the content description.
    val label = text(
        StringKeys.conversationArtifactsSiteOpenLabel,
        mapOf("name" to artifact.name),
    )
    // The whole card is the single primary action: opening the clip.
    Box(
        Modifier.size(Metrics.videoMessageWidth, Metrics.videoMessageHeight)
            .surface(SurfaceTone.Raised, InlineCardShape)
            .background(Palette.mediaBackdrop)
            .clickable(
                onClickLabel = label,
                role = Role.Button,
                onClick = {
                    openMedia(services, artifact, origin, listOf(artifact))
                },
            )
            .semantics { contentDescription = label }
            .testTag("artifact-media-open"),
        contentAlignment = Alignment.TopStart,
    ) {
        VideoTile(
            VideoTileSpec(artifact, origin.roomId, VideoTileMode.Message),
            services,
        )
        // The host-composed meta rail, lifted above the progress bar.
        if (meta != null) {
            // The bottom padding is the progress bar height plus one step, so the pill sits clear
            // of the bar.
            MetaPill(
                Modifier.align(Alignment.BottomEnd)
                    .padding(bottom = Metrics.videoMessageProgress + Spacing.step2),
                meta,
            )
        }
    }
}

/**
 * The controls drawn over a message-mode [VideoTile]: a spinner or start button
 * in the middle, the sound toggle in the top-end corner and the progress bar
 * along the bottom edge. Playback state only applies when this tile's video is
 * the current one.
 */
@Composable
fun BoxScope.VideoMessageControls(
    tile: InlineTile,
    state: InlineVideoState,
    inline: InlineVideoPlayback,
) {
    // Every playback field below is read only through this flag, so a tile that is not the current
    // video always shows the start button, no sound and empty progress.
    val mine = state.isCurrent(tile.artifact.id)
    // Loading and Playing are matched first; every other phase, and any tile that is not current,
    // falls through to the start button, which shows retry only for this tile's own failure.
    when {
        mine && state.phase == PlaybackPhase.Loading -> Spinner()
        // Nothing is drawn in the middle while this tile plays.
        mine && state.phase == PlaybackPhase.Playing -> Unit
        else -> StartButton(tile, failed = mine && state.phase == PlaybackPhase.Failed, inline = inline)
    }
    // Audible only while this tile's video plays unmuted and has not failed.
    val audible = mine && !state.muted && state.phase != PlaybackPhase.Failed
    SoundButton(
        audible = audible,
        modifier = Modifier.align(Alignment.TopEnd).padding(Spacing.step2),
        onClick = { inline.toggleSound(tile.artifact, tile.roomId) },
    )
    // Progress stays empty for any tile that is not the current one.
    ProgressBar(
        fraction = state.progress?.takeIf { mine } ?: 0f,
        modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(Spacing.step2),
        tone = ProgressTone.Media,
    )
}

@Composable
private fun SoundButton(audible: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // One remembered source feeds the focus ring, the state layer and the click, so all three
    // react to the same presses; the default indication is turned off because the state layer
    // draws the feedback.
    val source = remember { MutableInteractionSource() }
    // The label names what a tap will do, so an audible tile reads as "sound off".
    val label = text(
        if (audible) StringKeys.nativeArtifactsVideoSoundOff
        else StringKeys.nativeArtifactsVideoSoundOn,
    )
    Box(
        modifier
            .size(Metrics.videoMessageControl)
            .focusRing(source, PillShape, Palette.accent)
            .surface(SurfaceTone.Flat, PillShape)
            .stateLayer(source, Palette.ink, PillShape)
            .handCursor()
            .clickable(
                interactionSource = source,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            )
            .semantics { contentDescription = label }
            .testTag(if (audible) "artifact-video-sound-off" else "artifact-video-sound-on"),
        contentAlignment = Alignment.Center,
    ) {
        // Audible shows the speaker glyph, otherwise the slashed one.
        LifeOSIcon(
            if (audible) IconName.SPEAKER else IconName.SPEAKER_OFF,
            size = Metrics.iconSizeSm,
            tint = Palette.ink,
        )
    }
}

@Composable
private fun StartButton(tile: InlineTile, failed: Boolean, inline: InlineVideoPlayback) {
    val label = text(
        if (failed) StringKeys.conversationVideoArtifactRetry
        else StringKeys.conversationArtifactsAudioPlay,
        mapOf("name" to tile.artifact.name),
    )
    // Play and retry both call the same toggle; only the label and test tag differ.
    PlayGlyph(
        Modifier.clickable(
            onClickLabel = label,
            role = Role.Button,
            onClick = { inline.toggle(tile.artifact, tile.roomId) },
        )
            .semantics { contentDescription = label }
            .testTag(if (failed) "artifact-video-retry" else "artifact-video-play"),
    )
}
