package life.lifeos.core.artifacts

import java.io.File

/** JVM: local audio plays through [FfmpegLocalAudio] on a default [DesktopPlaybackHost]. */
fun openLocalAudio(file: File, events: LocalAudioEvents): LocalAudioPlayer =
    FfmpegLocalAudio(file, events, DesktopPlaybackHost())
