package life.lifeos.feature.administration.support

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import life.lifeos.core.strings.Localizer

/**
 * Shared number formatting for the Administration feature: counts and money amounts in the user's
 * locale.
 */
internal class AdministrationNumbers(localizer: Localizer) {
    /**
     * The symbols are resolved once, but each call builds its own DecimalFormat, so no formatter
     * is shared between calls.
     */
    private val symbols: DecimalFormatSymbols =
        DecimalFormatSymbols.getInstance(Locale.forLanguageTag(localizer.locale.rawValue))

    /** A cent amount as a two-decimal number in the user's locale. */
    fun money(cents: Double): String =
        DecimalFormat("#,##0.00", symbols)
            .apply { roundingMode = RoundingMode.HALF_EVEN }
            .format(cents / CENTS)

    /** A count: whole, or one decimal when fractional. */
    fun count(value: Double): String =
        DecimalFormat("#,##0.#", symbols)
            .apply { roundingMode = RoundingMode.HALF_EVEN }
            .format(value)

    private companion object {
        // money divides by this, so 12345 cents shows as 123.45; HALF_EVEN rounds 12.5 cents to
        // 0.12 and count(2.25) to 2.2.
        const val CENTS: Double = 100.0
    }
}
