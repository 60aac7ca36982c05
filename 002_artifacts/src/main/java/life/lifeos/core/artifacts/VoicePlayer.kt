/*
 * Renders a voice artifact as a play button, a seekable waveform and a caption row, all driven by
 * shared playback state. VoicePlayer collects the playback state flow and keeps a waveform per
 * artifact id. It combines them into an AudioTrack view, which it passes to the button, the bars
 * and VoiceMeta. Taps toggle playback and waveform seeks go through the same playback service.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The voice artifact player; [toggle] trails the play button and waveform, [meta] trails the
 * caption row beneath them. It reads shared artifact services from composition and shows a muted
 * audio line where none are installed.
 */
@Composable
fun VoicePlayer(origin: ArtifactViewing, toggle: @Composable () -> Unit, meta: @Composable () -> Unit) {
    // Without services, only the muted label is emitted and the function returns before any
    // remember or effect runs.
    val services = artifactServices() ?: run {
        LifeOSText(text(StringKeys.conversationArtifactsKindAudio), style = TextStyle.Body, color = Palette.inkMuted)
        return
    }
    val artifact = origin.artifact
    val state by services.playback.state.collectAsStateWithLifecycle()
    // Starts from the cached waveform so the bars can draw at once, and is keyed on artifact.id so
    // a different artifact resets it.
    val wave = remember(artifact.id) { mutableStateOf(services.audio.cachedWaveform(artifact)) }
    // Runs once per artifact id, and its result replaces the cached value held in wave.
    LaunchedEffect(artifact.id) { wave.value = services.audio.waveform(artifact, origin.roomId) }
    val audio = remember(origin, services) { AudioRow(origin, isVoice = true, services = services) }
    // Rebuilt on every recomposition, so clock and failure follow each playback state change, and
    // it falls back to Waveform.neutral() while wave holds null.
    val view = AudioTrack(artifact, state, wave.value ?: Waveform.neutral())
    val label = text(StringKeys.voiceSearchMark)
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AudioPlayButton(view, audio.area, onClick = { services.playback.toggle(artifact, origin.roomId, label) })
            Box(modifier = Modifier.weight(1f)) {
                // When seekTarget gives null for a fraction, no seek is issued.
                WaveformBars(view, audio.area, onSeek = { fraction ->
                    view.seekTarget(fraction)?.let(services.playback::seek)
                })
            }
            toggle()
        }
        VoiceMeta(view, audio, meta)
    }
}

/**
 * Sits beneath [VoicePlayer]'s controls, indented past the play button. Shows the track's clock,
 * or the playback failure when there is one, with [meta] at the trailing end.
 */
@Composable
private fun VoiceMeta(view: AudioTrack, row: AudioRow, meta: @Composable () -> Unit) {
    // The start padding equals the small icon button width plus the row's step3 gap, which lines
    // this text up with the waveform.
    Row(
        modifier = Modifier.padding(start = Metrics.iconButtonSizeSm + Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // A failure is shown instead of the clock, and when both are null nothing precedes the
        // spacer.
        view.failure?.let { AudioFailure(it, row) } ?: view.clock?.let {
            LifeOSText(it, style = TextStyle.MonoS, color = Palette.inkSecondary, maxLines = 1)
        }
        Spacer(Modifier.weight(1f))
        meta()
    }
}
