package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.ArtifactPlayback
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.ArtifactVideoSurface
import life.lifeos.core.artifacts.PlaybackFailure
import life.lifeos.core.artifacts.PlaybackPhase
import life.lifeos.core.artifacts.UnsupportedMediaPlate
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSlider
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.designsystem.text
import kotlin.math.roundToInt

/**
 * The video surface, spanning the page width and shaped by the playback's video aspect.
 * Without a positive aspect the surface fills the page instead of guessing a shape.
 */
@Composable
fun VideoSurface(playback: ArtifactPlayback) {
    val aspect = playback.videoAspect.collectAsStateWithLifecycle().value
    val shape = if (aspect != null && aspect > 0f) {
        // Portrait videos (aspect below 1) check height first, so a tall video fits the available
        // height instead of overflowing it, e.g. aspect 0.5625 on a 400-wide page would otherwise
        // ask for about 711 in height.
        Modifier.fillMaxWidth().aspectRatio(aspect, matchHeightConstraintsFirst = aspect < 1f)
    } else {
        Modifier.fillMaxSize()
    }
    ArtifactVideoSurface(playback, shape)
}

/**
 * The video page's single control. A round play button shows until this video plays;
 * while playing, a pause button shows only while the chrome is visible. On failure the
 * control is replaced: an unreadable file shows the unsupported-media plate, an
 * unreachable one offers a retry. While loading, a spinner shows.
 *
 * The play and pause labels reuse the audio page's strings.
 */
@Composable
fun VideoControls(
    origin: ArtifactViewing,
    services: ArtifactServices,
    chromeVisible: Boolean,
) {
    val playback = services.playback
    val state = playback.state.collectAsStateWithLifecycle().value
    // Playback is shared, so its state may belong to another artifact; only this artifact's
    // failures and phases change the control, and otherwise the play button shows.
    val mine = state.isCurrent(origin.id)
    val name = mapOf("name" to origin.artifact.name)
    // Remembered per playback and origin so recomposition keeps one callback, which both the play
    // button and the retry use.
    val play = remember(playback, origin) { { playback.playVideo(origin.artifact, origin.roomId) } }

    when {
        // The failure checks come before the phase checks, so a recorded failure replaces the
        // control whatever the phase.
        mine && state.failure == PlaybackFailure.Unreadable ->
            UnsupportedMediaPlate(origin.artifact, origin.roomId, services)
        mine && state.failure == PlaybackFailure.Unreachable ->
            VideoRetry(play)
        // This branch gives the spinner the loading message as its description.
        mine && state.phase == PlaybackPhase.Loading -> {
            val loading = text(StringKeys.conversationVideoArtifactLoading)
            Box(Modifier.semantics { contentDescription = loading }, contentAlignment = Alignment.TopStart) {
                Spinner()
            }
        }
        // This branch matches whether or not the chrome is visible, so while playing with hidden
        // chrome nothing shows rather than the play button.
        mine && state.phase == PlaybackPhase.Playing ->
            if (chromeVisible) {
                val pause = remember(playback) { playback::pause }
                RoundControl(
                    IconName.PAUSE,
                    text(StringKeys.conversationArtifactsAudioPause, name),
                    "media-viewer-pause",
                    onClick = pause,
                )
            }
        else -> RoundControl(
            IconName.PLAY,
            text(StringKeys.conversationArtifactsAudioPlay, name),
            "media-viewer-play",
            onClick = play,
        )
    }
}

/** One round icon button on a circular scrim. */
@Composable
private fun RoundControl(icon: IconName, label: String, testId: String, onClick: () -> Unit) {
    Box(
        Modifier
            .size(LayoutMetrics.mediaPlaySize)
            .background(Palette.scrim, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        IconButton(
            icon,
            label,
            testId,
            onClick,
            tint = Palette.panelInk,
        )
    }
}

/** Shown when the file could not be reached: a refusal message and a retry button. */
@Composable
private fun VideoRetry(onRetry: () -> Unit) {
    Column(
        Modifier.padding(Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LifeOSText(
            text(StringKeys.conversationVideoArtifactRefusal),
            TextStyle.Body,
            color = Palette.panelInk,
            textAlign = TextAlign.Center,
        )
        LifeOSButton(
            text(StringKeys.conversationVideoArtifactRetry),
            "media-viewer-retry",
            onRetry,
            kind = ButtonKind.Secondary,
        )
    }
}

/**
 * The seek line with position and duration, shown while this video is current.
 * Without a positive duration the line is absent.
 */
@Composable
fun VideoSeekRow(origin: ArtifactViewing, playback: ArtifactPlayback) {
    val state = playback.state.collectAsStateWithLifecycle().value
    val duration = state.duration
    // Returns before any layout. A missing or non-positive duration would leave the slider without
    // a usable range, and the video check keeps other media's progress off this page.
    if (duration == null || !state.isCurrent(origin.id) || !state.isVideo || duration <= 0.0) return
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The position is rounded before formatting, e.g. 59.6 shows as the clock for 60.
        LifeOSText(DurationFormat.clock(state.position.roundToInt()), TextStyle.Caption, color = Palette.panelInk)
        LifeOSSlider(
            state.position.toFloat().coerceIn(0f, duration.toFloat()),
            remember(playback) { { at: Float -> playback.seek(at.toDouble()) } },
            text(StringKeys.conversationArtifactsAudioPosition, mapOf("name" to origin.artifact.name)),
            "media-viewer-seek",
            Modifier.weight(1f),
            range = 0f..duration.toFloat(),
        )
        LifeOSText(DurationFormat.clock(duration.roundToInt()), TextStyle.Caption, color = Palette.panelInk)
    }
}
