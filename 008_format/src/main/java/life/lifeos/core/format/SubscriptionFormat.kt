package life.lifeos.core.format

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Renders subscription participant standing from server-supplied values.
 */
class SubscriptionFormat(
    val localizer: Localizer,
    private val environment: TimeEnvironment,
) {
    /**
     * The formatting locale comes from the catalog locale tag.
     */
    private val locale: Locale = Locale.forLanguageTag(localizer.locale.rawValue)

    constructor(localizer: Localizer, timeZone: ZoneId) :
        this(localizer, PinnedZoneEnvironment(timeZone))

    /**
     * Read from the environment on every access, never cached.
     */
    val timeZone: ZoneId get() = environment.zone

    /** `used` as a bare count when `limit` is `null`, otherwise `used of limit`. */
    fun usage(used: Double, limit: Double?): String =
        if (limit == null) {
            // Without a limit the count feeds the plural form of the text.
            localizer.text(StringKeys.nativeAdministrationSubscriptionUsedToday, mapOf("count" to plural(used)))
        } else {
            localizer.text(
                StringKeys.administrationSubscriptionUsed,
                mapOf(
                    "used" to count(used),
                    "limit" to count(limit),
                ),
            )
        }

    /** The required expiry stamp, or the no-expiry label when `date` is `null`. */
    fun expiry(date: Instant?): String =
        if (date == null) {
            localizer.text(StringKeys.nativeAdministrationSubscriptionNoExpiry)
        } else {
            localizer.text(StringKeys.administrationSubscriptionExpires, mapOf("date" to stamp(date)))
        }

    /**
     * Whole values pass as Long so plural selection sees an integer: 3.0 becomes 3, while 2.5
     * stays the text "2.5". NaN and values at or above Long.MAX_VALUE go through count instead.
     */
    private fun plural(value: Double): Any =
        if (value % 1.0 == 0.0 && value < Long.MAX_VALUE) value.toLong() else count(value)

    /** A decimal count with up to one fraction digit and no grouping. */
    private fun count(value: Double): String =
        DecimalFormat("0.#", DecimalFormatSymbols.getInstance(locale)).apply {
            // One decimal with ties to even, so 2.25 gives 2.2; no grouping, so 1234 reads 1234.
            roundingMode = RoundingMode.HALF_EVEN
        }.format(value)

    /** A localized long date stamp inside ``timeZone``, in ``locale``. */
    private fun stamp(date: Instant): String =
        TimeFormatters.render(TimePatterns.of(localizer.locale).longStamp(environment.uses24HourClock), locale, date.atZone(timeZone))
}
