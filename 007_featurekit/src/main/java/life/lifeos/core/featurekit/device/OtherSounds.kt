package life.lifeos.core.featurekit.device

import java.io.File

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

import life.lifeos.core.artifacts.LocalAudioEvents
import life.lifeos.core.artifacts.LocalAudioPlayer
import life.lifeos.core.artifacts.PlaybackPhase
import life.lifeos.core.artifacts.PlaybackState
import life.lifeos.core.voicemode.VoiceModeState

/**
 * Gathers the device's other sound sources: the local audio player's
 * Loading/Playing phase, an active voice mode and held Voice Notes sessions.
 * `rule()` folds the voice mode and Voice Notes into a single [SoundRule];
 * `starts()` signals when device audio starts.
 */
class OtherSounds(
    val player: StateFlow<PlaybackState>,
    val pausePlayer: () -> Unit,
    val voice: StateFlow<VoiceModeState>?,
    val voiceNotes: StateFlow<Int>,
) {
    /** Builds the recording output driven by [rule], [pausePlayer] and the device-audio starts. */
    fun output(open: (File, LocalAudioEvents) -> LocalAudioPlayer): RecordingOutput =
        RecordingOutput(
            open,
            ::rule,
            pausePlayer,
            starts(),
        )

    /** The rule among the other sources. */
    internal fun rule(): SoundRule = when {
        // A held Voice Notes session silences other sounds.
        voiceNotes.value > 0 -> SoundRule.Silent
        // An active voice mode allows device audio only.
        voice?.value?.isActive == true -> SoundRule.DeviceOnly
        else -> SoundRule.Free
    }

    /** Device-audio starts: a player rising edge and a voice-mode rising edge. */
    private fun starts(): Flow<Unit> = merge(
        player.map { it.phase == PlaybackPhase.Loading || it.phase == PlaybackPhase.Playing }.rising(),
        voice?.map { it.isActive }?.rising() ?: emptyFlow(),
    )

    /**
     * Emits once per false-to-true change. The mapped flow can repeat a value, such as Loading
     * then Playing, which both map to true; distinctUntilChanged keeps that from counting as a
     * second start. A StateFlow hands each new collector its current value first, so a source
     * already true when collection begins yields one immediate start.
     */
    private fun Flow<Boolean>.rising(): Flow<Unit> =
        distinctUntilChanged().filter { it }.map { }
}
