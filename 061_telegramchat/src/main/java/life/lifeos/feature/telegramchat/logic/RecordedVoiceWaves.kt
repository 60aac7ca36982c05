/*
 * Builds a voice note's waveform from 100 bars of peak shares read from the recorded file. If
 * reading throws an IOException, it logs a warning and builds the waveform from the supplied
 * levels instead.
 */
package life.lifeos.feature.telegramchat.logic

import java.io.File
import java.io.IOException
import life.lifeos.core.artifacts.RecordedWaveform
import life.lifeos.core.observability.Logger
import life.lifeos.core.telegram.TelegramWaveform

class RecordedVoiceWaves(private val logger: Logger) : VoiceWaves {

    override suspend fun of(file: File, levels: List<Double>): TelegramWaveform =
        try {
            TelegramWaveform.fromBars(RecordedWaveform.peakShares(file, 100))
        } catch (error: IOException) {
            // The exception message goes into the warning, or "io" when the exception has none.
            logger.warning(
                "telegram_voice_waveform_fallback",
                mapOf("reason" to (error.message ?: "io")),
            )
            VoiceWave.of(levels)
        }
}
