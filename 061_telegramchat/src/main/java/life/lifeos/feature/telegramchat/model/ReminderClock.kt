package life.lifeos.feature.telegramchat.model

import java.time.Instant

import life.lifeos.core.sync.Sleeper

/**
 * The reminder clock: the current time and the [Sleeper] used for waits.
 */
internal class ReminderClock(
    val now: () -> Instant,
    val sleeper: Sleeper,
)
