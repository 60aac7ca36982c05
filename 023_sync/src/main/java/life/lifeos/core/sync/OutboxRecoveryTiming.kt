/*
 * Holds the fixed outbox recovery delays, including a five-step backoff list that climbs from 2 to
 * 60 seconds.
 */
package life.lifeos.core.sync

import java.time.Duration

object OutboxRecoveryTiming {
    val settle: Duration = Duration.ofSeconds(2)

    val probeGap: Duration = Duration.ofSeconds(1)

    val backoff: List<Duration> =
        listOf(
            Duration.ofSeconds(2),
            Duration.ofSeconds(5),
            Duration.ofSeconds(15),
            Duration.ofSeconds(30),
            Duration.ofSeconds(60),
        )

    val stalledInterval: Duration = Duration.ofMinutes(5)

    val minAttemptGap: Duration = Duration.ofSeconds(5)
}
