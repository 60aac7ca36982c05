package life.lifeos.feature.administration.support

import java.time.Instant
import java.time.ZoneId
import life.lifeos.core.format.TimeEnvironment

/**
 * A [TimeEnvironment] that delegates to [base] but carries a fixed [zone].
 */
internal class PinnedZoneEnvironment(
    private val base: TimeEnvironment,
    override val zone: ZoneId,
) : TimeEnvironment {
    /**
     * Only the zone is pinned; the clock and the 24-hour setting still come from base.
     */
    override fun now(): Instant = base.now()
    override val uses24HourClock get() = base.uses24HourClock
}
