package life.lifeos.core.sync

import kotlin.time.Duration

import kotlinx.coroutines.delay

/// A `Sleeper` that suspends with `delay`.
class TaskSleeper : Sleeper {
    /**
     * Cancelling the caller ends the sleep early. A zero or negative duration returns at once.
     */
    override suspend fun sleep(duration: Duration) = delay(duration)
}
