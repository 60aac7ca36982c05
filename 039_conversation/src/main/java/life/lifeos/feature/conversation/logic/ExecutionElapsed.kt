/*
 * Measures and formats how long an execution has run. seconds clamps the span so it is never below
 * zero, and long flags spans over one minute. text picks a phrase in seconds, in minutes, or in
 * minutes and seconds.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import java.time.Duration
import java.time.Instant

internal object ExecutionElapsed {
    private const val SECONDS_IN_MINUTE = 60L
    private const val LONG_AFTER_SECONDS = 60L
    private const val MINUTES_WITH_SECONDS = 10L

    fun seconds(since: Instant, now: Instant): Long =
        Duration.between(since, now).seconds.coerceAtLeast(0)

    fun long(seconds: Long): Boolean = seconds > LONG_AFTER_SECONDS

    fun text(seconds: Long, localizer: Localizer): String {
        val minutes = seconds / SECONDS_IN_MINUTE
        val rest = seconds % SECONDS_IN_MINUTE
        return when {
            minutes == 0L -> localizer.text(
                StringKeys.nativeExecutionElapsedSeconds,
                mapOf("seconds" to seconds),
            )
            // The seconds are dropped at whole minutes or from ten minutes up. For example, 120
            // gives 2 minutes, 605 gives 10 minutes, and 125 gives 2 minutes 5 seconds.
            rest == 0L || minutes >= MINUTES_WITH_SECONDS -> localizer.text(
                StringKeys.nativeExecutionElapsedMinutes,
                mapOf("minutes" to minutes),
            )
            else -> localizer.text(
                StringKeys.nativeExecutionElapsed,
                mapOf("minutes" to minutes, "seconds" to rest),
            )
        }
    }
}
