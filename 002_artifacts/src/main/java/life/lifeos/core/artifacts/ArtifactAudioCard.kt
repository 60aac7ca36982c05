/*
 * Renders an audio artifact as a card whose headline caption uses the waveform's duration once a
 * waveform is known. The cover, drawn only when artifact services are present, collects the shared
 * playback state and combines it with the artifact and waveform into an AudioTrack. That track
 * supplies the play button, bars, clock text, speed-chip visibility, seek targets and any failure.
 * Play, seek and speed actions all go to services.playback.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName

/** An audio artifact: its waveform with a play/pause button, a seekable scrubber,
 *  the playback clock and a speed chip. A failed playback shows its failure row
 *  below. */
@Composable
fun ArtifactAudioCard(origin: ArtifactViewing) {
    val localizer = LocalLocalizer.current
    val artifact = origin.artifact
    val services = artifactServices()
    val waveform = rememberWaveform(origin, services)

    // Null while no waveform exists, so the caption is first built without a duration.
    val duration = waveform?.duration
    val caption = ArtifactCaption.audio(artifact, duration, localizer)
    val headline = ArtifactHeadline(IconName.HEADPHONES, ArtifactCaption.title(artifact, localizer), caption)
    // Rebuilt only when origin or headline differ from their previous values.
    val menuSpec = remember(origin, headline) {
        ArtifactFrameSpec(ArtifactActionTarget(origin), headline, ArtifactActionSet.Audio)
    }
    ArtifactCardFrame(menuSpec, cover = {
        if (services != null) AudioPreview(origin, services, waveform)
    })
}

/** The waveform for the artifact; starts from the cached one, if there is one,
 *  and is replaced once the waveform has been loaded. */
@Composable
private fun rememberWaveform(origin: ArtifactViewing, services: ArtifactServices?): Waveform? {
    val artifact = origin.artifact
    // Keyed on artifact.id only: a new artifact starts again from its own cached waveform, while a
    // change of services alone keeps the current value.
    val waveform = remember(artifact.id) {
        mutableStateOf(services?.audio?.cachedWaveform(artifact))
    }
    // Reruns when the artifact id or services change; with null services nothing loads and the
    // cached value, possibly null, stays.
    LaunchedEffect(artifact.id, services) {
        services?.let { waveform.value = it.audio.waveform(artifact, origin.roomId) }
    }
    return waveform.value
}

@Composable
private fun AudioPreview(origin: ArtifactViewing, services: ArtifactServices, waveform: Waveform?) {
    val artifact = origin.artifact
    val state by services.playback.state.collectAsStateWithLifecycle()

    // Its area is shared by the play button, waveform bars and speed chip.
    val line = remember(origin, services) { AudioRow(origin, isVoice = false, services = services) }
    // The neutral waveform lets the bars and track render before the real one arrives.
    val track = AudioTrack(artifact, state, waveform ?: Waveform.neutral())

    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = Spacing.step3, top = 0.dp, end = Spacing.step3, bottom = Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            val toggle = remember(services, artifact, origin) {
                { services.playback.toggle(artifact, origin.roomId, artifact.name) }
            }
            AudioPlayButton(track, line.area, IconButtonKind.AccentFlat, toggle)
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                val look = WaveLook.card
                // A null seekTarget for the fraction means no seek is sent; the trailing Unit
                // makes the lambda's type (Double) -> Unit.
                val seekTo = remember(track, services) {
                    { fraction: Double ->
                        track.seekTarget(fraction)?.let { services.playback.seek(it) }
                        Unit
                    }
                }
                WaveformBars(track, line.area, look, seekTo)
            }
            // No clock text is shown when the track has none.
            track.clock?.let { LifeOSText(it, TextStyle.Label, color = Palette.inkSecondary, maxLines = 1) }
            if (track.showsSpeed) {
                SpeedChip(state.speed, line.area, services.playback::cycleSpeed)
            }
        }
        // The failure row appears below the controls only when the track reports a failure.
        track.failure?.let {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            ) { AudioFailure(it, line) }
        }
    }
}
