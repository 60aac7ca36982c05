package life.lifeos.feature.settings.billing

import kotlin.math.roundToLong

/**
 * Money formatting for the billing surface.
 *
 * Uses an invariant format — 2-decimal fixed precision with a leading-symbol currency
 * code.
 */
object BillingMoney {
    private const val CENTS = 100L

    /**
     * Format an amount in cents as patron-facing text. `"USD"` → `$1.50`.
     * Other currencies fall back to the currency code prefix (`EUR 1.50`).
     */
    fun format(cents: Double, currency: String): String {
        // The sign is taken after rounding, so -0.4 formats as "$0.00" with no minus sign.
        val rounded = cents.roundToLong()
        val sign = if (rounded < 0) "-" else ""
        val absCents = kotlin.math.abs(rounded)
        val major = absCents / CENTS
        // The minor part is padded to two digits, so 105 gives "1.05" and -150 in USD gives
        // "-$1.50".
        val minor = (absCents % CENTS).toString().padStart(2, '0')
        val symbol = when (currency) {
            "USD" -> "$"
            else -> "$currency "
        }
        return "$sign$symbol$major.$minor"
    }
}
