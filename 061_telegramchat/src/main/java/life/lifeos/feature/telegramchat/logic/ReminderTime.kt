/*
 * Produces the preset reminder times and turns a chosen wall-clock date and time into the instant
 * to send at. Presets built by wallOf are truncated to the minute. An explicit instant on a
 * ReminderWall takes precedence over its date and time. sendAt accepts a result only if it is more
 * than MIN_AHEAD and at most MAX_AHEAD after now, and returns null otherwise.
 */
package life.lifeos.feature.telegramchat.logic

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

object ReminderTime {

    val MIN_AHEAD: Duration = Duration.ofSeconds(10)
    val MAX_AHEAD: Duration = Duration.ofDays(365)

    private val HOUR: Duration = Duration.ofHours(1)
    private val MORNING: LocalTime = LocalTime.of(9, 0)

    fun initial(now: Instant, zone: ZoneId): ReminderWall =
        wallOf(now.plus(HOUR), zone).copy(instant = null)

    fun inAnHour(now: Instant, zone: ZoneId): ReminderWall {
        val at = now.plus(HOUR)
        // Keeping the exact instant makes sendAt see a full hour ahead, unaffected by the
        // truncation in the shown date and time.
        return wallOf(at, zone).copy(instant = at)
    }

    /**
     * Has no instant, so 09:00 on the next local date is resolved later; if that time falls in a
     * gap, sendAt returns null.
     */
    fun tomorrowMorning(now: Instant, zone: ZoneId): ReminderWall =
        ReminderWall(
            date = now.atZone(zone).toLocalDate().plusDays(1),
            time = MORNING,
        )

    /**
     * The lower bound is strict: with now 12:00:00, a target of 12:00:10 is exactly 10 seconds
     * ahead and yields null, while 12:00:11 passes.
     */
    fun sendAt(wall: ReminderWall, now: Instant, zone: ZoneId): Instant? {
        val at = wall.instant ?: resolve(LocalDateTime.of(wall.date, wall.time), zone) ?: return null
        val ahead = Duration.between(now, at)
        return at.takeIf { ahead > MIN_AHEAD && ahead <= MAX_AHEAD }
    }

    // Earliest instant for the local time; null when it falls into a zone gap.
    private fun resolve(local: LocalDateTime, zone: ZoneId): Instant? =
        zone.rules.getValidOffsets(local).minOfOrNull(local::toInstant)

    private fun wallOf(at: Instant, zone: ZoneId): ReminderWall {
        val local = at.atZone(zone).toLocalDateTime().truncatedTo(ChronoUnit.MINUTES)
        return ReminderWall(date = local.toLocalDate(), time = local.toLocalTime())
    }
}
