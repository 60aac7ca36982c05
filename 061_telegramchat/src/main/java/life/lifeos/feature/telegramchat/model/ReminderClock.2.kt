package life.lifeos.feature.telegramchat.model

import java.time.Instant

import life.lifeos.core.format.TimeEnvironment

/** Current time for reminders, taken from the injected [TimeEnvironment]. */
private class ReminderClock(private val time: TimeEnvironment) : () -> Instant {
    /**
     * Not cached: every call reads the time environment again.
     */
    override fun invoke(): Instant = time.now()
}
