/*
 * Snapshot of display zone, clock preference and local date, filled by TimeEnvironment.context().
 */
package life.lifeos.core.format

import java.time.LocalDate
import java.time.ZoneId

public data class TimeContext(
    val zone: ZoneId,
    val uses24HourClock: Boolean?,
    val today: LocalDate,
)
