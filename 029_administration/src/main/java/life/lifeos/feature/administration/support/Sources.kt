package life.lifeos.feature.administration.support

import java.time.Instant
import java.util.UUID

/**
 * Where administration reads fresh request ids and the current time; the defaults are a random
 * lower-case UUID and the system clock.
 */
class Sources(
    val newRequestId: () -> String = { UUID.randomUUID().toString().lowercase() },
    val now: () -> Instant = Instant::now,
)
