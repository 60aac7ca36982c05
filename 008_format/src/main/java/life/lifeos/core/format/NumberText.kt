package life.lifeos.core.format

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import life.lifeos.core.strings.Localizer

/**
 * Localized numeral formatting with bounded fraction digits.
 */
class NumberText(localizer: Localizer) {
    /**
     * Digits and separators follow the catalog locale tag, not the device locale.
     */
    private val symbols = DecimalFormatSymbols.getInstance(Locale.forLanguageTag(localizer.locale.rawValue))

    /** Formats `value` with grouping, locale digits/separators, and exactly `fractionDigits`
     * fraction digits (clamped to a safe range). */
    fun of(value: Double, fractionDigits: Int = 0): String {
        // Negative counts clamp to 0 and large ones to 6.
        val digits = fractionDigits.coerceIn(0, MAX_FRACTION_DIGITS)
        val pattern = if (digits == 0) "#,##0" else "#,##0." + "0".repeat(digits)
        // HALF_EVEN sends ties to the even digit: 2.5 with zero digits gives 2, and 3.5 gives 4.
        return DecimalFormat(pattern, symbols).apply { roundingMode = RoundingMode.HALF_EVEN }.format(value)
    }

    /** Formats `value` with grouping, locale digits/separators, and *up to* `maxFractionDigits`
     * fraction digits, trailing zeros trimmed. */
    fun trimmed(value: Double, maxFractionDigits: Int): String {
        val digits = maxFractionDigits.coerceIn(0, MAX_TRIMMED_DIGITS)
        // '#' places print only when needed, so 1.50 with two digits shows 1.5.
        val pattern = if (digits == 0) "#,##0" else "#,##0." + "#".repeat(digits)
        return DecimalFormat(pattern, symbols).apply { roundingMode = RoundingMode.HALF_EVEN }.format(value)
    }

    private companion object {
        const val MAX_FRACTION_DIGITS = 6
        const val MAX_TRIMMED_DIGITS = 12
    }
}
