package life.lifeos.core.format

import java.util.Locale
import kotlin.math.roundToLong
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Byte-count display. Values below 1 MB read as `KB` (one decimal under 10 KB), larger values
 * read as one-decimal `MB`.
 */
object FileSizeFormat {
    private const val KIBIBYTE = 1024.0
    const val MEBIBYTE: Long = 1024 * 1024
    private const val FRACTIONAL_BELOW_KB = 10.0

    fun caption(bytes: Long, localizer: Localizer): String =
        if (bytes < MEBIBYTE) {
            val rawKb = bytes.toDouble() / KIBIBYTE
            // Below 10 KB keep tenths, so 1536 bytes is 1.5 KB; from 10 KB round to whole KB.
            val rounded = if (rawKb < FRACTIONAL_BELOW_KB) {
                (rawKb * 10).roundToLong() / 10.0
            } else {
                rawKb.roundToLong().toDouble()
            }
            val clamped = maxOf(1.0, rounded)    // never display "0 KB" for a present file
            // Whole values drop the decimal, so 2048 bytes reads 2, not 2.0.
            val shown = if (clamped % 1.0 == 0.0) "${clamped.toLong()}" else decimal(clamped, localizer)
            localizer.text(StringKeys.conversationArtifactsSizeKb, mapOf("value" to shown))
        } else {
            // Tenths of a MB, so 1,572,864 bytes reads 1.5 MB.
            val rounded = ((bytes.toDouble() / MEBIBYTE) * 10).roundToLong() / 10.0
            localizer.text(StringKeys.conversationArtifactsSizeMb, mapOf("value" to decimal(rounded, localizer)))
        }

    /** One-decimal figure with the catalog-locale decimal separator (RU uses ",", otherwise "."). */
    private fun decimal(value: Double, localizer: Localizer): String {
        val sep = if (localizer.locale == CatalogLocale.Ru) "," else "."
        // Locale.ROOT always yields a dot, which is then swapped for the catalog separator.
        return String.format(Locale.ROOT, "%.1f", value).replace(".", sep)
    }
}
