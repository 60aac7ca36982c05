package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ProgressBar
import life.lifeos.core.designsystem.ProgressTone
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.PillShape
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

private const val PERCENT = 100
/**
 * The saving caption wraps to at most two lines.
 */
private const val NARROW_LINES = 2

/**
 * A media work tile, routed by what the artifact IS. Anything that is not a
 * playable video gets its single preview ([MediaThumbnail]); a playable video
 * can instead PLAY inside its own tile, placed by [rememberFeedPlacement].
 */
@Composable
fun WorkMediaPreview(
    artifact: RoomArtifact,
    roomId: String,
    services: ArtifactServices,
) {
    val video = ArtifactDisplay.of(artifact)
    // Non-video or unplayable artifacts return here, before any playback or save state is
    // collected.
    if (video !is ArtifactDisplay.Video || !video.playable) {
        MediaThumbnail(artifact, roomId, services)
        return
    }

    val playback by services.inline.state.collectAsStateWithLifecycle()
    // Save progress per artifact; while this tile's save runs, [VideoSaving]
    // covers it instead of the controls.
    val saving by services.saves.progress.collectAsStateWithLifecycle()
    // Artifacts whose save gave up; these show a retry instead of the player.
    val failed by services.saves.failed.collectAsStateWithLifecycle()
    // One inline playback state is shared by all tiles; only the tile it reports as current draws
    // the video surface and controls.
    val mine = playback.isCurrent(artifact.id)
    val share = saving[artifact.id]

    // Release this tile's inline player when it leaves composition.
    val artifactId = artifact.id
    // Keyed on the id, so when this tile is reused for another artifact, the previous artifact's
    // player is released before the new effect starts.
    DisposableEffect(artifactId) { onDispose { services.inline.release(artifact.id) } }

    Box(
        Modifier.fillMaxSize().then(rememberFeedPlacement(artifact, roomId)),
        contentAlignment = Alignment.Center,
    ) {
        // A failed save takes precedence over both the saving overlay and playback.
        if (failed.contains(artifact.id)) {
            VideoSaveFailed(onRetry = { services.saves.retry(artifact.id) })
        } else {
            VideoThumbnail(PosterTile(artifact, roomId, true, share == null), services)
            // The clip layer goes OVER the thumbnail.
            playback.aspect.takeIf { mine }?.let { InlineVideoSurface(services.inline, it) }

            // While a save runs, the overlay replaces the controls even on the current tile.
            if (share != null) VideoSaving(share)
            else if (mine) WorkVideoControls(InlineTile(artifact, roomId, null), playback, services)
        }
    }
}

/**
 * What a video tile says about itself in the shared tile label: the save
 * percentage while its save runs, a note while it plays muted, otherwise null.
 */
@Composable
fun rememberWorkVideoNote(
    artifact: RoomArtifact,
    services: ArtifactServices,
): String? {
    val playback by services.inline.state.collectAsStateWithLifecycle()
    val saving by services.saves.progress.collectAsStateWithLifecycle()
    // A running save wins over the muted note, and a share above 1 still reads as 100.
    saving[artifact.id]?.let { return text(StringKeys.nativeStudioWorkSavingShort, mapOf("percent" to percentOf(it))) }
    // The muted note needs all three conditions, so a paused or unmuted current tile gets no note.
    return if (
        playback.isCurrent(artifact.id) &&
        playback.phase == PlaybackPhase.Playing && playback.muted
    ) {
        text(StringKeys.nativeStudioWorkPlayingMuted)
    } else {
        null
    }
}

/**
 * The overlay [WorkMediaPreview] puts over the tile while a video saves: a
 * caption with the concrete percentage and a progress BAR.
 */
@Composable
fun VideoSaving(share: Double) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = Spacing.step4)
            .testTag("artifact-video-saving"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LifeOSText(
            text(StringKeys.nativeArtifactsVideoSaving, mapOf("percent" to percentOf(share))),
            TextStyle.Caption,
            Modifier.background(Palette.scrim, PillShape).padding(Spacing.step4, Spacing.n6),
            color = Palette.panelInk,
            textAlign = TextAlign.Center,
            maxLines = NARROW_LINES,
        )
        ProgressBar(share.toFloat(), Modifier.fillMaxWidth(), tone = ProgressTone.Media)
    }
}

/**
 * What a tile shows once its video's save has FAILED: an alert icon, an honest
 * line, and a retry button.
 */
@Composable
fun VideoSaveFailed(onRetry: () -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.bgSubtle)
            .padding(horizontal = Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LifeOSIcon(IconName.ALERT, tint = Palette.inkMuted)
        LifeOSText(
            text(StringKeys.nativeArtifactsVideoSaveFailed),
            TextStyle.Caption,
            color = Palette.inkMuted,
            textAlign = TextAlign.Center,
        )
        LifeOSButton(
            text(StringKeys.commonRetry),
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            icon = IconName.ROTATE,
            testId = "artifact-video-save-retry",
            onClick = onRetry,
        )
    }
}

/**
 * Clamps to 0..1 first, then truncates toward zero, so 0.999 shows 99, 1.5 shows 100 and -0.2
 * shows 0.
 */
private fun percentOf(share: Double): Int = (share.coerceIn(0.0, 1.0) * PERCENT).toInt()
