/*
 * Pins one given zone, reads the current system clock, and leaves uses24HourClock null.
 */
package life.lifeos.core.format

import java.time.Instant
import java.time.ZoneId

class PinnedZoneEnvironment(override val zone: ZoneId) : TimeEnvironment {
    override val uses24HourClock: Boolean? = null
    override fun now(): Instant = Instant.now()
}
