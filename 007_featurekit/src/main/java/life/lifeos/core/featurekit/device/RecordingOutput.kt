package life.lifeos.core.featurekit.device

import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import life.lifeos.core.artifacts.LocalAudioEvents
import life.lifeos.core.artifacts.LocalAudioPlayer
import life.lifeos.core.artifacts.openLocalAudio

/**
 * What the recording affordances carry in: how a recording file is opened for playback,
 * the current [SoundRule], a callback when playback starts, and [others], a signal from
 * other outputs asking this one to yield.
 */
class RecordingOutput(
    val open: (File, LocalAudioEvents) -> LocalAudioPlayer = ::openLocalAudio,
    val rule: () -> SoundRule = { SoundRule.Free },
    val onPlay: () -> Unit = {},
    val others: Flow<Unit> = emptyFlow(),
)
