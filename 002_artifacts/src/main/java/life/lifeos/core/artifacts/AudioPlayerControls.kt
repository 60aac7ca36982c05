/*
 * Renders the play-head controls for one audio artifact: a play button, a seekable waveform, a
 * status line and an optional speed chip. All of them read one shared playback state flow from the
 * artifact services. AudioPlayerControls collects that state and rebuilds an AudioTrack on every
 * recomposition. Beside it, it remembers an AudioRow that holds the origin, the voice flag and the
 * services. AudioStatus and AudioFailure read that row to choose a clock, a caption or a recovery
 * link. ArtifactAudioRow wraps the controls on a sunken tile as a non-voice file row.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.TileShape
import life.lifeos.core.strings.StringKeys

/**
 * The audio play-head row: the play button, a seekable waveform and a status
 * line that shows either the clock or the [PlaybackFailure] mark-plus-action,
 * with an optional speed chip.
 *
 * Without artifact services it shows only a plain label.
 */
@Composable
fun AudioPlayerControls(
    origin: ArtifactViewing,
    isVoice: Boolean,
    trailing: @Composable () -> Unit = {},
) {
    // When no services are provided, only the label is drawn, and the function returns before any
    // playback state is collected or any waveform is loaded.
    val services = artifactServices()
    if (services == null) {
        LifeOSText(text(StringKeys.conversationArtifactsKindAudio), TextStyle.BodyL, color = Palette.inkMuted)
        return
    }
    val artifact = origin.artifact
    val playback by services.playback.state.collectAsStateWithLifecycle()

    // Cached waveform first, then the loaded one supersedes it.
    var waveform by remember(artifact.id) {
        mutableStateOf(if (isVoice) services.audio.cachedWaveform(artifact) else null)
    }
    // Keyed on the artifact id, so a new artifact restarts the load. Whatever the loader returns
    // replaces the cached value. Non-voice rows never load and keep null.
    LaunchedEffect(artifact.id) {
        if (isVoice) waveform = services.audio.waveform(artifact, origin.roomId)
    }

    // Only origin, isVoice or services rebuild the row. The track below changes with every
    // playback update, so it is built fresh on each recomposition.
    val row = remember(origin, isVoice, services) { AudioRow(origin, isVoice, services) }
    // A null waveform covers non-voice rows and voice rows with nothing cached whose load has not
    // finished yet. Both fall back to the neutral bars.
    val shownWaveform = waveform ?: Waveform.neutral()
    val track = AudioTrack(artifact, playback, waveform = shownWaveform)
    // This name goes to toggle as the playback title. Voice clips send the localized mark instead
    // of the file name.
    val name = if (isVoice) text(StringKeys.voiceSearchMark) else artifact.name

    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AudioPlayButton(track, row.area) { services.playback.toggle(artifact, origin.roomId, name) }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.hair),
        ) {
            // Voice rows carry no name line.
            if (!isVoice) {
                LifeOSText(
                    artifact.name,
                    style = TextStyle.LabelXl,
                    color = Palette.ink,
                    maxLines = 1,
                    overflow = TextOverflow.MiddleEllipsis,
                )
            }
            // When seekTarget yields null for the tapped fraction, the tap is ignored and no seek
            // is sent.
            WaveformBars(track, row.area) { fraction -> track.seekTarget(fraction)?.let { services.playback.seek(it) } }
            AudioStatus(track, row, trailing)
        }
        // The chip sits outside the weighted column, so it keeps its own width at the row's end.
        if (track.showsSpeed) {
            SpeedChip(playback.speed, row.area, services.playback::cycleSpeed)
        }
    }
}

@Composable
private fun AudioStatus(track: AudioTrack, row: AudioRow, trailing: @Composable () -> Unit) {
    val registry = LocalLocalizer.current
    val artifact = row.origin.artifact
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        when (val failure = track.failure) {
            null -> {
                // With no clock, voice rows show an empty line, which keeps the row height. File
                // rows show the file caption built with the current localizer.
                val clock = track.clock ?: if (row.isVoice) "" else ArtifactCaption.file(artifact, registry)
                LifeOSText(clock, style = TextStyle.Caption, color = Palette.inkMuted, maxLines = 1)
            }
            else -> AudioFailure(failure, row)
        }
        // The weighted spacer pushes the trailing content to the far end of the status line.
        Spacer(Modifier.weight(1f))
        trailing()
    }
}

/** The failure mark plus a one-tap action. */
@Composable
fun AudioFailure(failure: PlaybackFailure, row: AudioRow) {
    // The save runs in this composition-bound scope, so it is cancelled if the failure mark leaves
    // the composition.
    val scope = rememberCoroutineScope()
    val artifact = row.origin.artifact
    when (failure) {
        PlaybackFailure.Unreadable -> {
            LifeOSText(
                text(StringKeys.nativeArtifactsUnsupportedOnDevice),
                style = TextStyle.Caption,
                color = Palette.inkMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            val save = text(StringKeys.conversationArtifactsCardDownload)
            // Suffixing the row area keeps this link's area distinct from the play button and
            // waveform, which use the bare area.
            StatusLink(save, row.area + "-download") {
                scope.launch { row.services.presenter.saveToFiles(listOf(artifact), row.origin.roomId) }
            }
        }
        PlaybackFailure.Unreachable -> {
            val reload = text(StringKeys.conversationVoicePlayerReload)
            StatusLink(reload, row.area + "-reload") {
                // Retrying an unreachable source calls toggle again, which starts playback anew.
                row.services.playback.toggle(artifact, row.origin.roomId, artifact.name)
            }
        }
    }
}

/**
 * One audio row as an inspector-panel tile: the play-head controls on a
 * sunken well.
 */
@Composable
fun ArtifactAudioRow(origin: ArtifactViewing, modifier: Modifier = Modifier) {
    Box(
        modifier
            .fillMaxWidth()
            .surface(SurfaceTone.Sunken, TileShape)
            .padding(horizontal = Spacing.step3, vertical = Spacing.step2),
        contentAlignment = Alignment.TopStart,
    ) {
        // Passing isVoice = false shows the name line and skips waveform loading, so these tiles
        // always draw neutral bars.
        AudioPlayerControls(origin, isVoice = false)
    }
}

// Empty fallback content
private val audioControlsContent: @Composable () -> Unit = {}
