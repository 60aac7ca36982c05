/*
 * Renders elapsed time as minutes and zero-padded seconds.
 */
package life.lifeos.core.featurekit.composer

import java.util.Locale

/** Formats elapsed seconds as m:ss. */
object VoiceClock {
    fun text(seconds: Double): String {
        // Truncates and clamps negatives to zero: 125.9 gives 2:05, -3 gives 0:00.
        val whole = maxOf(0, seconds.toInt())
        return String.format(Locale.ROOT, "%d:%02d", whole / SECONDS, whole % SECONDS)
    }

    private const val SECONDS = 60
}
