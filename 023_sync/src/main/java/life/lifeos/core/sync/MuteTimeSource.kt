package life.lifeos.core.sync

import java.time.Instant

/**
 * The current time and a way to sleep, both injected so they can be replaced.
 */
class MuteTimeSource(val now: () -> Instant, val sleeper: Sleeper)
