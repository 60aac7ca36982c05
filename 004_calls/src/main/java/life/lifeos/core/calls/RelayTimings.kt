package life.lifeos.core.calls

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * The time limits the relay works with, defined in one place.
 */
object RelayTimings {
    /** Limit measured from the answer. */
    val afterAnswer: Duration =
        12.seconds

    /** Limit measured from a dropped direct connection. */
    val afterDrop: Duration =
        10.seconds

    /** Overall budget for the direct attempt. */
    val budget: Duration =
        15.seconds

    /** How long the direct engine gets to release its resources. */
    val directRelease: Duration =
        5.seconds
}
