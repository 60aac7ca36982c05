package life.lifeos.core.format

import java.time.Instant
import java.time.ZoneId

/**
 * Source of the current instant, the display zone and the clock preference used by
 * time-dependent formatting.
 */
public interface TimeEnvironment {
    /** Current wall-clock instant. */
    public fun now(): Instant

    /** Display zone. */
    public val zone: ZoneId

    /**
     * Whether the user wants 24-hour clock display, or `null` when it isn't overridden and
     * should follow the active locale's own convention.
     */
    public val uses24HourClock: Boolean?
}
