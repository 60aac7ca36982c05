package life.lifeos.feature.administration.support

import java.time.Instant
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.Localizer

/**
 * Formats administration records: counts, money amounts, and day-or-timestamp dates, each in the
 * user's locale.
 */
class AdministrationFormat(localizer: Localizer, environment: TimeEnvironment) {
    /**
     * Unparseable server stamps never reach these formatters; day and moment return them exactly
     * as received.
     */
    private val time = TimeFormat(localizer, environment)
    /**
     * Numbers follow the localizer's locale; in English, money(123456.0) gives "1,234.56" and
     * count(3.0) gives "3".
     */
    private val numbers = AdministrationNumbers(localizer)

    /** A cent amount as a two-decimal number in the user's locale. */
    fun money(cents: Double): String = numbers.money(cents)

    /** A count: whole, or one decimal when fractional. */
    fun count(value: Double): String = numbers.count(value)

    /**
     * A calendar day from a server record, shown as a numeric date with year; an unparseable value
     * is shown as the server sent it.
     */
    fun day(stamp: String): String = ServerDate.parse(stamp)?.let { time.numericDateYear(it) } ?: stamp

    /** A date-time from a record, shown as date and clock time. */
    fun moment(stamp: String): String =
        ServerDate.parse(stamp)?.let(::moment) ?: stamp

    /** A moment as date and clock time. */
    fun moment(date: Instant): String = "${time.numericDateYear(date)}, ${time.clock(date)}"
}
