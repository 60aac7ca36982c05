package life.lifeos.core.featurekit.device

import kotlin.math.log10

/** Voice-message capture settings and the level meter's amplitude scale. */
object VoiceLevel {
    /** Encoder bitrate for voice messages. */
    const val BIT_RATE = 32_000

    /** 16-bit PCM full scale. */
    const val MAX_PEAK = 32_767.0

    /** Level in dBFS at and below which the meter reads zero. */
    private const val SILENT_FLOOR = -50.0

    /** Level 0–1 of a 16-bit amplitude peak, mapped linearly in dBFS from
     * [SILENT_FLOOR] up to full scale. */
    fun of(peak: Int): Double {
        // Clamping to 1 keeps log10 off zero, which would give negative infinity; peak 1 is about
        // -90 dBFS and reads 0.
        val dbfs = 20 * log10(peak.coerceAtLeast(1) / MAX_PEAK)
        // Maps -50..0 dBFS onto 0..1: peak 32767 gives 1.0, and peak near 1036 (-30 dBFS) gives
        // 0.4.
        return ((dbfs - SILENT_FLOOR) / -SILENT_FLOOR).coerceIn(0.0, 1.0)
    }
}
