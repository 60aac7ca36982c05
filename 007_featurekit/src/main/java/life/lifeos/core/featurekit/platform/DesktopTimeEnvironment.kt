package life.lifeos.core.featurekit.platform

import java.time.Instant
import java.time.ZoneId
import java.time.chrono.IsoChronology
import java.time.format.DateTimeFormatterBuilder
import java.time.format.FormatStyle
import java.util.Locale
import life.lifeos.core.format.TimeEnvironment

/**
 * JVM clock / zone / locale environment.
 *
 * "24-hour format" is not an OS toggle on desktop, so it is decided by the formatting
 * locale's own short time pattern. `H`/`k` fields mean the locale runs a 24-hour cycle,
 * `h`/`K` fields a 12-hour one; pattern literals quoted with `'...'` may legitimately
 * contain either letter and are stripped first.
 */
class DesktopTimeEnvironment(
    private val formatLocale: () -> Locale =
        { Locale.getDefault(Locale.Category.FORMAT) },
) : TimeEnvironment {

    override fun now(): Instant = Instant.now()

    override val zone: ZoneId
        get() = ZoneId.systemDefault()

    override val uses24HourClock: Boolean?
        get() {
            // A null date style asks for a time-only pattern.
            val pattern = DateTimeFormatterBuilder.getLocalizedDateTimePattern(
                null,
                FormatStyle.SHORT,
                IsoChronology.INSTANCE,
                formatLocale(),
            )
            return clockCycle(pattern)
        }

    companion object {
        private val quoted = Regex("'[^']*'")

        fun clockCycle(pattern: String): Boolean? {
            // For example, "H'h'mm" becomes "Hmm", so a quoted 'h' cannot mark the pattern as
            // 12-hour.
            val fields = pattern.replace(quoted, "")
            // A pattern with no hour field yields null, meaning the cycle is unknown.
            return when {
                // 24-hour letters are tested first, so a pattern holding both kinds counts as
                // 24-hour.
                fields.any { it == 'H' || it == 'k' } -> true   // 0-23, 1-24
                fields.any { it == 'h' || it == 'K' } -> false  // 1-12, 0-11
                else -> null
            }
        }
    }
}
