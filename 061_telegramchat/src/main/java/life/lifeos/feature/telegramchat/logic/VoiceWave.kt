package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.telegram.TelegramWaveform

/**
 * The voice-note waveform: levels normalized to the loudest, so a quiet note fills its curve
 * instead of flattening inside a shared peak.
 */
object VoiceWave {
    /** Below this peak the clip is taken to be digital silence — drawn flat, not amplified. */
    private const val SILENCE = 0.0001

    // When no sample crosses [SILENCE], dividing by the near-zero peak would amplify the noise
    // floor into a full-deflection wave, so a flat one-bar wave is returned instead.
    fun of(levels: List<Double>): TelegramWaveform {
        // An empty list has no peak and takes the flat path.
        val peak = levels.maxOrNull() ?: 0.0
        // For example, levels [0.2, 0.5] have peak 0.5 and become [0.4, 1.0].
        return if (peak < SILENCE) TelegramWaveform.fromBars(listOf(0.0))
        else TelegramWaveform.fromBars(levels.map { it / peak })
    }
}
