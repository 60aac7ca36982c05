package life.lifeos.core.telegramcalls

import kotlinx.coroutines.delay

// Waits for the deadline, then expires the session as a "deadline" step.
internal suspend fun TelegramCallSession.armDeadline(millis: Long) {
        // delay is cancellable, and zero or negative millis returns at once; a cancelled wait
        // never reaches the step.
        delay(millis)
        step("deadline") { expireAtDeadline() }
    }
