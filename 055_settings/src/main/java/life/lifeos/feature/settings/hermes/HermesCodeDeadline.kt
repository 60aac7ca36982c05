package life.lifeos.feature.settings.hermes

import life.lifeos.core.sync.Sleeper
import java.time.Duration
import java.time.Instant
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** The pairing code's expiry, measured against the phone's own clock. */
internal class HermesCodeDeadline(
    private val now: () -> Instant,
    private val sleeper: Sleeper,
) {
    /** True once the clock has reached the deadline. */
    fun expired(raw: String): Boolean = !now().isBefore(Instant.parse(raw))

    /** Suspends until the deadline, if it still lies ahead. */
    suspend fun await(raw: String) {
        // A deadline already reached gives zero or less and returns at once; a malformed raw value
        // throws from Instant.parse.
        val remaining = Duration.between(now(), Instant.parse(raw)).toMillis()
        if (remaining > 0L) sleeper.sleep(remaining.toDuration(DurationUnit.MILLISECONDS))
    }
}
