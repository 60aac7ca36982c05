/*
 * Holds a reminder's local date and time, plus an optional exact instant that overrides them.
 */
package life.lifeos.feature.telegramchat.logic

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime

data class ReminderWall(
    val date: LocalDate,
    val time: LocalTime,
    val instant: Instant? = null,
)
