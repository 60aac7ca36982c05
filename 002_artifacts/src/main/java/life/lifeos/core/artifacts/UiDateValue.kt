package life.lifeos.core.artifacts

import java.time.DateTimeException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * The wall-clock policy behind `datepicker`'s `min`/`max`: what opens already chosen, what a tap
 * hands back, and which instants both of those are allowed to be. Every decision converts through
 * the artifact's pinned zone.
 */
class UiDateValue(
    private val datetime: Boolean,
    private val zone: ZoneId,
) {
    /** What the wheels open on: the current value if the host set one, else now to the minute,
     * with its day clamped into the window. */
    fun start(value: String, days: ClosedRange<LocalDate>?, now: LocalDateTime): LocalDateTime {
        // An unset or unreadable value opens on now, seconds dropped.
        val picked = wall(value) ?: now.truncatedTo(ChronoUnit.MINUTES)
        if (days == null) return picked
        // Only the day moves, to the nearer bound; the time of day is kept.
        return when (picked.toLocalDate()) {
            in days -> picked
            else -> if (picked.toLocalDate() < days.start) days.start.atTime(picked.toLocalTime()) else days.endInclusive.atTime(picked.toLocalTime())
        }
    }

    /** What a tap hands back: an offset date-time to the minute, or a bare date. */
    fun of(picked: LocalDateTime): String = if (datetime) picked.truncatedTo(ChronoUnit.MINUTES).atZone(zone).toOffsetDateTime().toString() else picked.toLocalDate().toString()

    /**
     * Keeps a pick inside the window it was rendered for. Written by hand rather than `coerceIn`,
     * which throws when the lower bound is past the upper one.
     *
     * Bounds are moved to whole minutes, since the wheels only express whole minutes. The floor is
     * ceiled and the ceiling truncated, so the clamped value never falls outside the raw bounds.
     */
    fun within(picked: LocalDateTime, min: String?, max: String?): LocalDateTime {
        // Example: min 09:30:20 gives 09:31, max 17:45:50 gives 17:45. Bounds inside one minute
        // can cross: 10:00:30 and 10:00:50 give 10:01 and 10:00.
        val low = min?.let(::wall)?.let(::ceilMinute)
        val high = max?.let(::wall)?.truncatedTo(ChronoUnit.MINUTES)
        return when {
            // The floor is checked first, so with crossed bounds a pick below it gets the floor
            // and any other pick the ceiling.
            low != null && picked < low -> low
            high != null && picked > high -> high
            else -> picked
        }
    }

    private fun ceilMinute(moment: LocalDateTime): LocalDateTime {
        val floor = moment.truncatedTo(ChronoUnit.MINUTES)
        return if (floor < moment) floor.plusMinutes(1) else floor
    }

    /** The set of days the dialog's calendar may offer, null when neither bound is set. */
    fun days(min: String?, max: String?): ClosedRange<LocalDate>? {
        val from = min?.let(::wall)?.toLocalDate()
        val to = max?.let(::wall)?.toLocalDate()
        if (from == null && to == null) return null
        // An open side reaches LocalDate.MIN or LocalDate.MAX.
        return (from ?: LocalDate.MIN)..(to ?: LocalDate.MAX)
    }

    /** Null when the string is not a date of this kind. */
    private fun wall(value: String): LocalDateTime? = try {
        // A bare date in datetime mode, or an offset date-time in date mode, gives null, so that
        // bound is ignored.
        if (datetime) OffsetDateTime.parse(value).atZoneSameInstant(zone).toLocalDateTime() else LocalDate.parse(value).atStartOfDay()
    } catch (_: DateTimeException) {
        null
    }
}
