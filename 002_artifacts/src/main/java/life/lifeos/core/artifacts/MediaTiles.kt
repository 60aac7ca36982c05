package life.lifeos.core.artifacts

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.ArtifactPreviewImage
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.backdropSource
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rememberBackdrop
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * A Double so millisecond durations divide into fractional seconds.
 */
private const val MILLIS_PER_SECOND = 1000.0

// Shows the artifact's thumbnail, or a skeleton when it has none; the loaded image size is recorded as the
// artifact's aspect.
@Composable
fun PhotoTile(
    artifact: RoomArtifact,
    roomId: String,
    services: ArtifactServices,
) {
    val source = RemoteImageSource.thumbnail(artifact, roomId)
    // Without a thumbnail source no aspect is recorded for the artifact.
    if (source == null) {
        ArtifactSkeleton()
        return
    }
    ArtifactImage(
        source = source,
        modifier = Modifier.fillMaxSize(),
        onSize = { w, h -> services.aspects.remember(w, h, artifact) },
    )
}

// A video leads with its poster, and the inline surface takes the frame over in place only for the tile the
// inline coordinator has seated on it.
@Composable
fun VideoTile(
    spec: VideoTileSpec,
    services: ArtifactServices,
) {
    val artifact = spec.artifact
    val roomId = spec.roomId
    val playable = ArtifactDisplay.of(artifact).isPlayable
    val poster = rememberPoster(artifact, roomId, services, playable)
    val inlineState by services.inline.state.collectAsStateWithLifecycle()
    // The seat is this tile's only when the tile is live and the coordinator's current artifact is this one.
    val mine = spec.live && inlineState.isCurrent(artifact.id)
    val aspect = if (mine) inlineState.aspect else null
    // Release only this tile's own inline seat when it leaves composition.
    DisposableEffect(artifact.id) {
        onDispose { services.inline.release(artifact.id) }
    }
    // Only live tiles take part in feed placement.
    val placement = if (spec.live) rememberFeedPlacement(artifact, roomId) else Modifier
    val backdrop = rememberBackdrop()
    Box(
        modifier = Modifier.fillMaxSize().then(placement),
        contentAlignment = Alignment.Center,
    ) {
        val shown = poster.value
        Box(
            // The poster layer is the backdrop's sample source.
            modifier = Modifier.fillMaxSize().backdropSource(backdrop),
            contentAlignment = Alignment.Center,
        ) {
            // Branch order sets precedence: still preview, then loaded poster, then a skeleton
            // while a fetch can still succeed. A message tile with none of these draws nothing.
            when {
                // A still preview renders its own image.
                artifact.preview is ArtifactPreviewImage ->
                    ArtifactImage(
                        source = RemoteImageSource.preview(artifact, roomId),
                        modifier = Modifier.fillMaxSize(),
                    )
                shown != null ->
                    Image(
                        bitmap = shown.image,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                playable && !poster.failed ->
                    ArtifactSkeleton(label = text(StringKeys.conversationArtifactsCardDownloading))
                // Outside message bubbles an empty cell gets a panel fill.
                spec.mode != VideoTileMode.Message -> Box(Modifier.fillMaxSize().background(Palette.panel))
            }
            // Composed after the poster so the surface covers it. The aspect is non-null only
            // while this tile holds the seat.
            if (aspect != null) InlineVideoSurface(services.inline, aspect)
        }
        val media = artifact.media
        // Media duration wins and is converted to fractional seconds, e.g. 90500 ms gives 90.5.
        // Without it the poster's duration is used, and with neither it stays null.
        val durationSec = media?.durationMs?.let { it / MILLIS_PER_SECOND } ?: shown?.duration
        val tile = InlineTile(artifact, roomId, durationSec, backdrop)
        // Controls appear for a playable video unless this tile holds the seat and playback
        // reported Unreadable. That case, and any unplayable video, falls through to the download
        // plate.
        if (playable && (!mine || inlineState.playback.failure != PlaybackFailure.Unreadable)) {
            when (spec.mode) {
                VideoTileMode.Feed -> InlineVideoControls(tile, inlineState, services.inline)
                VideoTileMode.Card -> CardVideoControls(tile, inlineState, services.inline)
                VideoTileMode.Message -> VideoMessageControls(tile, inlineState, services.inline)
                // Other modes show the plain play mark.
                else -> PlayGlyph()
            }
        } else {
            UnsupportedMediaPlate(artifact, roomId, services)
        }
    }
}

// Loads the video's poster once per artifact: a cached frame first, otherwise a fetch when the video is
// playable and no described still preview stands in for it.
@Composable
private fun rememberPoster(
    artifact: RoomArtifact,
    roomId: String,
    services: ArtifactServices,
    playable: Boolean,
): PosterLoad {
    // Keyed by artifact id so a reused tile starts fresh. The cached frame is read synchronously,
    // so the first composition can already show it.
    val load = remember(artifact.id) { PosterLoad(services.posters.cached(artifact)) }
    LaunchedEffect(artifact.id) {
        // A still preview that carries a duration needs no fetched poster.
        val described = artifact.preview is ArtifactPreviewImage && artifact.media?.durationMs != null
        // A cached frame, a described still or an unplayable video never triggers a fetch, so a
        // poster is fetched at most once per artifact.
        if (!playable || described || load.value != null) return@LaunchedEffect
        try {
            val loaded = services.posters.poster(artifact, roomId)
            load.value = loaded
            // The poster's size is recorded as the artifact's aspect.
            services.aspects.remember(loaded.image.width, loaded.image.height, artifact)
        } catch (cause: CancellationException) {
            // Cancellation from leaving composition or a changed artifact must keep propagating;
            // if it were caught below, it would be wrongly flagged as a failed poster.
            throw cause
        } catch (cause: Exception) {
            // The tile keeps its fallback; the failure is only flagged.
            load.failed = true
        }
    }
    return load
}

@Composable
fun PlayGlyph(
    modifier: Modifier = Modifier,
    size: Dp = LayoutMetrics.mediaPlaySize,
    tone: PlayGlyphTone? = PlayGlyphTone.Scrim,
) {
    // A null tone draws like Scrim; only Light switches colours.
    val light = tone == PlayGlyphTone.Light
    // Semantics are cleared, so the glyph is invisible to accessibility services.
    Box(
        modifier =
            modifier
                .size(size)
                .background(if (light) Palette.panelInk else Palette.scrim, CircleShape)
                .clearAndSetSemantics {},
        contentAlignment = Alignment.Center,
    ) {
        // The play mark inverts the disc's colours.
        LifeOSIcon(
            IconName.PLAY,
            tint = if (light) Palette.panel else Palette.panelInk,
        )
    }
}

@Composable
fun UnsupportedMediaPlate(
    artifact: RoomArtifact,
    roomId: String,
    services: ArtifactServices,
) {
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.padding(Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LifeOSText(
            text = text(StringKeys.nativeArtifactsUnsupportedOnDevice),
            style = TextStyle.Label,
            color = Palette.panelInk,
            textAlign = TextAlign.Center,
        )
        LifeOSText(
            text = text(StringKeys.conversationArtifactsCardDownload),
            style = TextStyle.ButtonS,
            color = Palette.panelInk,
            modifier =
                Modifier
                    .clickable(role = Role.Button) {
                        // The save runs in the composition's scope and is cancelled if the plate
                        // leaves composition.
                        scope.launch { services.presenter.saveToFiles(listOf(artifact), roomId) }
                    }
                    .padding(Spacing.step2)
                    .testTag("artifact-download"),
        )
    }
}
