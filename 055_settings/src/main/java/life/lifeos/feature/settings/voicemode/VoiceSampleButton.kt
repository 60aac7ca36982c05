/*
 * Builds a voice-sample player tied to the composition, along with the per-row play/stop buttons
 * that drive it. rememberVoiceSamples creates the player from an optional audio port and attaches
 * SampleLifetime. SampleLifetime stops playback on disposal or ON_STOP and shows an error toast
 * when the failure count changes to a nonzero value. sampleAction turns each voice and language
 * into a trailing button whose label follows the playing id and whose click toggles that sample.
 */
package life.lifeos.feature.settings.voicemode

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.VoiceModeVoiceOption
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.text
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys

@Composable
internal fun rememberVoiceSamples(audio: SampleAudio?, logger: Logger): VoiceSamplePlayer? {
    // The player is created once per audio port and scope, so the composable
    // can recompose freely without creating further players.
    val scope = rememberCoroutineScope()
    val player = remember(audio, scope) { audio?.let { VoiceSamplePlayer(it, scope, logger) } }
    // With no audio port there is no player, so no lifetime effects run and callers get null.
    player?.let { SampleLifetime(it) }
    return player
}

@Composable
private fun SampleLifetime(player: VoiceSamplePlayer) {
    // Stopping on dispose ends playback when this player is replaced or leaves composition.
    DisposableEffect(player) { onDispose { player.stop() } }
    // Also stops playback when the lifecycle reaches ON_STOP, even while still composed.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { player.stop() }

    val state by remember(player) { player.state }.collectAsStateWithLifecycle()
    val toasts = LocalToastCenter.current
    val failed = text(StringKeys.voiceModeSettingsListenFailed)
    // Keyed on the failure count, so each change re-runs this and shows one toast; a count of 0
    // shows nothing.
    LaunchedEffect(player, state.failures) {
        if (state.failures > 0) toasts?.show(failed, ToastCenter.Kind.Error)
    }
}

/**
 * One trailing play/stop [RowTrailing.Button] per row, or `null` when there is no player or no
 * sample for that voice/language pair.
 */
@Composable
internal fun sampleAction(
    player: VoiceSamplePlayer?,
    voice: VoiceModeVoiceOption,
    language: String,
    playing: String?,
): RowTrailing.Button? {
    player ?: return null
    // A voice without a sample for this language gets no button at all.
    val sample = voice.sampleFor(language) ?: return null
    val title = text(
        if (playing == voice.id) StringKeys.voiceModeSettingsListenStop
        else StringKeys.voiceModeSettingsListen,
    )
    val testId = voiceListenTestId(voice.id)
    // Remembered per player, voice and sample so the same click lambda is reused across
    // recompositions.
    val onClick = remember(player, voice, sample) { { player.toggle(voice.id, sample) } }
    return RowTrailing.Button(title, testId, onClick)
}

internal fun voiceListenTestId(id: String): String = optionTestId("settings-voice-mode-voice-listen-", id)
