package life.lifeos.core.session

import java.time.Duration
import java.time.Instant

import life.lifeos.core.observability.Logger
import life.lifeos.core.observability.OnceGate

// A clock that trusts the local one only until the server has disagreed.
//
// The offset is held in memory and nowhere else.
public class ServerClock(
    private val local: () -> Instant,
    private val logger: Logger,
) {
    /**
     * Volatile so now() on any thread sees the latest offset without locking.
     */
    @Volatile
    private var offset: Duration = Duration.ZERO
    /**
     * One gate, two keys: the missing time and the skew are each reported once per clock.
     */
    private val reported: OnceGate = OnceGate()

    public fun now(): Instant = local() + offset

    // An answer without a server time is no correction: the offset stays as it was and
    // the missing time is reported once.
    public fun calibrate(serverTime: Instant?) {
        if (serverTime == null) {
            if (reported.first("unsynced")) logger.warning("session_clock_unsynced")

            return
        }

        // Local 12:00:00 and server 12:00:30 give an offset of +30 s, so now() runs 30 s ahead of
        // local.
        offset = Duration.between(local(), serverTime)

        // A skew of at least REPORTED_SKEW is reported once.
        if (offset.abs() >= REPORTED_SKEW && reported.first("skew")) {
            logger.warning("session_clock_skew", mapOf("seconds" to offset.seconds.toString()))
        }
    }

    private companion object {
        val REPORTED_SKEW: Duration = Duration.ofMinutes(1)
    }
}
