/*
 * Outbox timing limits, five minutes to stall and 24 hours to expire, plus a not_sent code.
 */
package life.lifeos.core.sync

import java.time.Duration

object OutboxTiming {
    val stalledAfter: Duration = Duration.ofMinutes(5)

    val expiry: Duration = Duration.ofHours(24)

    const val NOT_SENT = "not_sent"
}
