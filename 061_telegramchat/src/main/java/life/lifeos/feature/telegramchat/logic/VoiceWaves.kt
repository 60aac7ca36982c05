package life.lifeos.feature.telegramchat.logic

import java.io.File

import life.lifeos.core.telegram.TelegramWaveform

/**
 * Builds a recorded voice note's waveform from its file and the recorded [levels].
 */
interface VoiceWaves {
    /** The waveform, or null when the clip can't be decoded. */
    suspend fun of(file: File, levels: List<Double>): TelegramWaveform?
}
