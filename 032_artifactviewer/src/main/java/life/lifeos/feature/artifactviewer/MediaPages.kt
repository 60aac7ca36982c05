package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.artifacts.ArtifactDisplay
import life.lifeos.core.artifacts.ArtifactPlayback
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.UnsupportedMediaPlate
import life.lifeos.core.artifacts.ZoomEvents
import life.lifeos.core.artifacts.ZoomableImage
import life.lifeos.core.artifacts.content
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.featurekit.AppServices

/**
 * One page of the swiper. Photos get the zoomable image viewer; videos/audio get the video surface
 * (when current) with the playback controls, or [UnsupportedMediaPlate] when they can't be played.
 */
@Composable
internal fun MediaPage(
    origin: ArtifactViewing,
    isCurrent: Boolean,
    model: MediaViewerModel,
    services: AppServices,
) {
    if (ArtifactDisplay.of(origin.artifact) == ArtifactDisplay.Photo) {
        val events =
            remember(isCurrent, model) {
                ZoomEvents(
                    onZoomChange = { if (isCurrent) model.zoomed = it },
                    onTap = { model.chromeHidden = !model.chromeHidden },
                )
            }
        ZoomableImage(
            source = RemoteImageSource.content(origin.artifact, origin.roomId),
            description = origin.artifact.name,
            events = events,
        )
    } else {
        VideoPage(origin = origin, isCurrent = isCurrent, model = model, services = services.artifacts.services)
    }
}

/** A video/audio page: the video surface when this page is the current playback, otherwise the
 *  cached poster if there is one, with the in-viewer controls, or a format-unsupported plate when
 *  it can't be played. Leaving the page stops this title's playback. The controls
 *  ([VideoControls]) are shown unless [MediaViewerModel.chromeHidden]; a tap on the page toggles it. */
@Composable
private fun VideoPage(
    origin: ArtifactViewing,
    isCurrent: Boolean,
    model: MediaViewerModel,
    services: ArtifactServices,
) {
    val playback: ArtifactPlayback = services.playback
    val state by playback.state.collectAsStateWithLifecycle()

    // A format the platform decoder can't handle (an `.mkv`) gets a plain in-viewer notice, not
    // player controls that can't work.
    val playable = ArtifactDisplay.of(origin.artifact).isPlayable

    // Start this video when its page becomes current; pause it when the page stops being current
    // while it is still the playing title. Keying on isCurrent means a plain recomposition never
    // restarts it.
    LaunchedEffect(isCurrent) {
        if (isCurrent && playable) {
            playback.playVideo(origin.artifact, origin.roomId)
        } else if (playback.state.value.isCurrent(origin.id)) {
            playback.pause()
        }
    }
    // Leaving the page (dismissed, or the pager recomposes past this index) stops this title's
    // playback so it doesn't keep playing off-screen. Keyed on the artifact, not the page, so it
    // runs once on exit.
    DisposableEffect(origin.id) {
        onDispose {
            // Same ownership check: disposing a neighbour page must not stop the title that is now
            // playing.
            if (playback.state.value.isCurrent(origin.id)) playback.stop()
        }
    }

    // The surface is shown only when the playback is this artifact and is a video; a non-video
    // playback of the same artifact falls through to the poster.
    val mine = state.isCurrent(origin.id) && state.isVideo
    // Remembered so the clickable keeps one interaction source across recompositions.
    val tapSource = remember { MutableInteractionSource() }
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                // A tap on the video shows/hides the viewer chrome; a bare clickable, no ripple.
                .clickable(interactionSource = tapSource, indication = null) {
                    model.chromeHidden = !model.chromeHidden
                }.testTag("media-viewer-chrome-toggle"),
        contentAlignment = Alignment.Center,
    ) {
        val poster = services.posters.cached(origin.artifact)
        // No else branch: with no surface and no cached poster, only the controls or the plate are
        // drawn.
        when {
            mine -> VideoSurface(playback)
            poster != null ->
                Image(
                    bitmap = poster.image,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
        }
        // The plate replaces the controls entirely, and playVideo is never called for a
        // non-playable artifact, even when its page is current.
        if (playable) {
            VideoControls(origin, services, chromeVisible = !model.chromeHidden)
        } else {
            UnsupportedMediaPlate(origin.artifact, origin.roomId, services)
        }
    }
}
