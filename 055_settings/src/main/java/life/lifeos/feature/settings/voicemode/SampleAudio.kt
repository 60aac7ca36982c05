package life.lifeos.feature.settings.voicemode

import java.io.File

import life.lifeos.core.artifacts.LocalAudioEvents
import life.lifeos.core.artifacts.LocalAudioPlayer
import life.lifeos.core.artifacts.PlaybackGuard
import life.lifeos.core.artifacts.openLocalAudio

/**
 * Fetch, open, and gate a voice sample. By default the sample opens in the
 * local audio player, playback is always allowed, and playing does nothing extra.
 */
class SampleAudio(
    val fetch: suspend (sampleMediaId: String) -> File,
    val open: (file: File, events: LocalAudioEvents) -> LocalAudioPlayer = ::openLocalAudio,
    val guard: PlaybackGuard = PlaybackGuard { true },
    val onPlay: () -> Unit = {},
)
