package life.lifeos.core.callmedia

import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.LineUnavailableException
import life.lifeos.core.observability.Logger
import kotlin.math.PI
import kotlin.math.sin

/**
 * A low-volume two-tone chime, rising or falling. Best-effort: an absent or unavailable audio
 * device plays nothing and only logs a warning.
 */
internal class VoiceChime(private val logger: Logger) {
    /** Plays the rising sweep for [rising], the falling sweep otherwise. */
    fun play(rising: Boolean) {
        // The order of concatenation sets the direction: low then high rises, high then low falls.
        val pcm = if (rising) tone(LOW_HZ) + tone(HIGH_HZ) else tone(HIGH_HZ) + tone(LOW_HZ)
        runCatching {
            AudioSystem.getSourceDataLine(FORMAT).use { line ->
                line.open(FORMAT)
                line.start()
                line.write(pcm, 0, pcm.size)
                // drain blocks until every sample has played. Afterwards, use closes the line.
                line.drain()
            }
        }.onFailure { failure ->
            val reason = when (failure) {
                is LineUnavailableException -> failure.message ?: "line_unavailable"
                is IllegalArgumentException -> "output_absent"
                else -> throw failure
            }
            logger.warning("voice_chime_failed", mapOf("reason" to reason))
        }
    }

    /** Synthesizes one faded sine [TONE_MILLIS] note at [hertz] as 16-bit mono PCM. */
    private fun tone(hertz: Double): ByteArray {
        val total = SAMPLE_RATE * TONE_MILLIS / MILLIS
        val bytes = ByteArray(total * 2)
        for (sample in 0 until total) {
            // Each end is ramped over a quarter of the note. 44100 × 90 / 1000 = 3969 samples, so
            // each ramp is about 992 samples, roughly 22 ms.
            val fade = minOf(sample, total - sample).toDouble() / (total / FADE_PARTS)
            val value = (sin(2 * PI * hertz * sample / SAMPLE_RATE) * VOLUME * fade.coerceAtMost(1.0) * Short.MAX_VALUE)
                .toInt()
            // Low byte first matches the little-endian FORMAT.
            bytes[sample * 2] = value.toByte()
            bytes[sample * 2 + 1] = (value shr 8).toByte()
        }
        return bytes
    }

    private companion object {
        const val SAMPLE_RATE = 44_100
        const val TONE_MILLIS = 90
        const val MILLIS = 1_000
        const val FADE_PARTS = 4
        const val VOLUME = 0.18
        const val LOW_HZ = 660.0
        const val HIGH_HZ = 990.0
        /**
         * The format is 44.1 kHz, 16-bit, mono, signed and little-endian, matching how tone writes
         * its bytes.
         */
        val FORMAT = AudioFormat(SAMPLE_RATE.toFloat(), 16, 1, true, false)
    }
}
