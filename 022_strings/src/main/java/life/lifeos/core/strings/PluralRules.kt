package life.lifeos.core.strings

import kotlin.math.abs
import kotlin.math.round

/**
 * Plural category for a count in a locale. Pure integer math.
 *
 * RU: last-two / last-digit → one (`1, 21…`), few (`2–4, 22–24…`), many (`5–20, 25–30…`).
 * EN: `1` → one, anything else (including `0`) → other. A non-integer count is [PluralForm.Other].
 */
public object PluralRules {
    public fun form(count: Double, locale: CatalogLocale): PluralForm {
        // Integral (no fractional part) and below 1e15; anything else is Other. -0 is integral and → 0.
        if (round(count) != count || abs(count) >= 1E15) return PluralForm.Other
        // The sign is dropped, so -21 takes the same form as 21.
        val n = abs(count).toLong()
        return when (locale) {
            CatalogLocale.En -> if (n == 1L) PluralForm.One else PluralForm.Other
            CatalogLocale.Ru -> russian(n)
        }
    }

    private fun russian(n: Long): PluralForm {
        val mod10 = n % 10
        val mod100 = n % 100
        // 11 is excluded by its last two digits: 11 → many, 21 → one, 111 → many.
        if (mod10 == 1L && mod100 != 11L) return PluralForm.One
        // 12–14 are excluded the same way: 12 → many, 22 → few, 114 → many.
        if (mod10 in 2L..4L && mod100 !in 12L..14L) return PluralForm.Few
        return PluralForm.Many
    }
}
