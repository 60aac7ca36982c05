@file:JvmName("TimeEnvironmentKt")

package life.lifeos.core.format

import java.time.Duration

/** Capture the environment's zone, clock preference and today's date in one snapshot. */
public fun TimeEnvironment.context(): TimeContext = TimeContext(
    zone = zone,
    uses24HourClock = uses24HourClock,
    today = now().atZone(zone).toLocalDate(),
)

/** How long until next midnight from this environment's [now] in its [zone]. */
public fun TimeEnvironment.untilNextMidnight(): Duration {
    val zone = zone
    val now = now().atZone(zone)
    // atStartOfDay handles a midnight skipped by DST, and elapsed time is measured, so 22:30 gives
    // 1h30m on a normal day.
    val tomorrowStart = now.toLocalDate().plusDays(1).atStartOfDay(zone)
    return Duration.between(now, tomorrowStart)
}
