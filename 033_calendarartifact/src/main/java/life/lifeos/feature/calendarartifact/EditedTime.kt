package life.lifeos.feature.calendarartifact

import java.time.LocalDate
import java.time.ZonedDateTime

/**
 * The time an edit carries: either a zoned moment or an all-day range.
 */
sealed interface EditedTime {
    /** A zoned moment with an optional end. */
    data class Timed(
        val start: ZonedDateTime,
        val end: ZonedDateTime?,
    ) : EditedTime

    /** A date range from [first] to [last]. */
    data class AllDay(
        val first: LocalDate,
        val last: LocalDate,
    ) : EditedTime
}
