package life.lifeos.feature.conversation.message

import androidx.compose.runtime.ProduceStateScope
import java.time.Instant
import kotlinx.coroutines.delay
import life.lifeos.core.format.TimeFormat
import life.lifeos.feature.conversation.logic.ExecutionElapsed

/**
 * Updates a produceState value with elapsed seconds, measured from the start instant to the
 * format's current time.
 */
internal suspend fun ProduceStateScope<Long>.tickElapsedSeconds(
    since: Instant,
    format: TimeFormat,
) {
    // Runs until the producing coroutine is cancelled. The first value comes only after one TICK.
    while (true) {
        delay(TICK)
        value = ExecutionElapsed.seconds(since, format.now)
    }
}
