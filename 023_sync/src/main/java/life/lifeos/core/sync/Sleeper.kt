package life.lifeos.core.sync

import kotlin.time.Duration

/** Suspending timer seam. */
fun interface Sleeper {
    /**
     * Takes kotlin.time.Duration, unlike the java.time.Duration of ShelfSweep.PERIOD.
     */
    suspend fun sleep(duration: Duration)
}
