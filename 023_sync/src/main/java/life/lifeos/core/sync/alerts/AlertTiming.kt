package life.lifeos.core.sync.alerts

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Stability timings for the connection-alert queue — every knob lives here so tuning feel is
 * a one-line change, not a hunt through scheduling logic.
 */
data class AlertTiming(
    /** Cards shown at once; the rest wait. */
    val maxVisible: Int = 2,

    /** Pending alert must stay high for this long before it may appear (0.4s). */
    val showDelay: Duration = 400.milliseconds,

    /** Minimum visible time before resolution may dismiss a card (1.5s). */
    val minVisible: Duration = 1500.milliseconds,

    /** Exit delay (400ms). */
    val hideDelay: Duration = 400.milliseconds,

    /** Minimum on-screen time for a "Connecting…" card before a restored window may erase it (0.8s). */
    val minRetrying: Duration = 800.milliseconds,

    /** An all-high window must survive this long before visible alerts retire to
     *  "…restored" (0.8s). */
    val recoveryDebounce: Duration = 800.milliseconds,

    /** Minimum gap between automatic retries while offline (30s). */
    val onlineRetryCooldown: Duration = 30.seconds,

    /** Alerts that came and went within this window count towards [flapLimit]... */
    val flapWindow: Duration = 10.seconds,

    /** ...once this many show-resolve cycles landed in the window, a flapping group stays quiet instead of strobing. */
    val flapLimit: Int = 6,

    /** Hard cap on in-flight alert objects (pending + ready + visible). */
    val maxTracked: Int = 16,
) {
    /**
     * A plain Int of seconds, not a Duration like the fields above, and a constant shared by every
     * instance, so copy() cannot tune it; a caller needing a Duration converts it itself, giving
     * 10 seconds or 10_000 ms.
     */
    companion object {
        /** Seconds of continuous disconnection before the connection card reads "OFFLINE" instead of "Connecting…". */
        const val ERROR_SECONDS = 10
    }
}
