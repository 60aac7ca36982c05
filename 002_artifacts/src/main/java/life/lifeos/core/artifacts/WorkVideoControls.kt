/*
 * Draws the overlay for an inline video tile according to its playback phase: a spinner while
 * loading, a large play glyph while paused, and a bottom control bar while playing. Every button
 * routes through the tile's artifact and room id, either to the inline playback service or, for
 * full screen, to openMedia. BarGlyph gives each bar button the same fixed box, label and test
 * tag. playedTime builds the caption from the playback position and the optional duration.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ProgressBar
import life.lifeos.core.designsystem.ProgressTone
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.StringKeys
import kotlin.math.roundToInt

/** Overlay controls for an inline video tile, chosen by playback phase; other phases draw nothing. */
@Composable
fun BoxScope.WorkVideoControls(
    tile: InlineTile,
    state: InlineVideoState,
    services: ArtifactServices,
) {
    // The early return in the else branch means the progress bar below is drawn only in these
    // three phases.
    when (state.phase) {
        PlaybackPhase.Loading -> Spinner()
        PlaybackPhase.Paused -> WorkResume(tile, services.inline)
        // Modifier.align comes from the BoxScope receiver, which pins the bar to the bottom-start
        // of the tile.
        PlaybackPhase.Playing -> WorkControlBar(tile, state, services, Modifier.align(Alignment.BottomStart))
        else -> return
    }
    // Drawn after the phase control, so in the Box it sits above the bar at the same bottom edge.
    // It is skipped when progress is null.
    state.progress?.let { ProgressBar(it, Modifier.align(Alignment.BottomStart).fillMaxWidth(), ProgressTone.Media) }
}

@Composable
private fun WorkResume(tile: InlineTile, inline: InlineVideoPlayback) {
    // One label serves as both the click label and the content description, so accessibility
    // announces the same text for both.
    val label = text(StringKeys.conversationArtifactsAudioPlay, mapOf("name" to tile.artifact.name))
    PlayGlyph(
        modifier =
            Modifier
                .clickable(onClickLabel = label, role = Role.Button) { inline.toggle(tile.artifact, tile.roomId) }
                .semantics { contentDescription = label }
                .testTag("artifact-video-play"),
        size = Metrics.studioWorkPlaySize,
    )
}

/** Pause, timecode, sound and full-screen controls along the bottom of a playing inline video. */
@Composable
private fun WorkControlBar(
    tile: InlineTile,
    state: InlineVideoState,
    services: ArtifactServices,
    modifier: Modifier,
) {
    val artifact = tile.artifact
    val inline = services.inline
    // The sound button names the action it will take. When muted it shows SPEAKER_OFF, the
    // sound-on label and the sound-on test tag.
    val audible = !state.muted
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .height(Metrics.iconButtonSizeSm)
                .background(Palette.scrim)
                .padding(horizontal = Spacing.step3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val playLabel = text(StringKeys.conversationArtifactsAudioPause, mapOf("name" to artifact.name))
        // This calls the same toggle as the paused-state glyph, with the same artifact and room
        // id.
        BarGlyph(IconName.PAUSE, ChatAction(playLabel, "artifact-video-pause") { inline.toggle(artifact, tile.roomId) })
        // The weight(1f) lets the caption take all leftover width, which pushes the nested Row to
        // the end of the bar.
        LifeOSText(
            playedTime(state),
            TextStyle.Caption,
            modifier = Modifier.weight(1f),
            color = Palette.panelInk,
            maxLines = TIME_LINES,
        )
        // Grouped in their own Row, so these two buttons sit together with no spacedBy gap between
        // them.
        Row {
            val soundLabel =
                text(if (audible) StringKeys.nativeArtifactsVideoSoundOff else StringKeys.nativeArtifactsVideoSoundOn)
            BarGlyph(
                if (audible) IconName.SPEAKER else IconName.SPEAKER_OFF,
                ChatAction(soundLabel, if (audible) "artifact-video-sound-off" else "artifact-video-sound-on") {
                    inline.toggleSound(artifact, tile.roomId)
                },
            )
            BarGlyph(
                IconName.MAXIMIZE,
                ChatAction(text(StringKeys.nativeArtifactsVideoFullScreen), "artifact-video-fullscreen") {
                    // Passes a one-item list holding only this artifact, and an ArtifactViewing
                    // that carries the tile's room id.
                    openMedia(services, artifact, ArtifactViewing(artifact, tile.roomId), listOf(artifact))
                },
            )
        }
    }
}

@Composable
private fun BarGlyph(
    icon: IconName,
    action: ChatAction,
) {
    // The width is the compact icon plus step1 on each side. The height matches the bar, so the
    // full bar height is tappable.
    Box(
        modifier =
            Modifier
                .size(width = Metrics.iconSizeCompact + Spacing.step1 * 2, height = Metrics.iconButtonSizeSm)
                .clickable(onClickLabel = action.label, role = Role.Button, onClick = action.perform)
                .semantics { contentDescription = action.label }
                .testTag(action.testId),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSIcon(name = icon, size = Metrics.iconSizeCompact, tint = Palette.panelInk)
    }
}

@Composable
private fun playedTime(state: InlineVideoState): String {
    // The position is rounded to the nearest whole number before formatting, so 61.6 becomes 62.
    val position = DurationFormat.clock(state.playback.position.roundToInt())
    val duration = state.playback.duration
    // With a null duration the caption is just the position. Otherwise both values go into the
    // time template.
    return duration?.let {
        text(StringKeys.nativeArtifactsVideoTime, mapOf("position" to position, "duration" to DurationFormat.clock(it.roundToInt())))
    } ?: position
}

/**
 * Lets a long time caption wrap to two lines instead of being cut to one.
 */
private const val TIME_LINES = 2
