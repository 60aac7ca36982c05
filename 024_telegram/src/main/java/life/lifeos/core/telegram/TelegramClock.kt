package life.lifeos.core.telegram

import java.time.Duration
import java.time.Instant
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.sync.Sleeper

/** Текущее время и ожидание для телеграм-части. */
class TelegramClock(
    private val time: TimeEnvironment,
    private val sleeper: Sleeper,
) {

    fun now(): Instant = time.now()

    /** Спит через [Sleeper]. */
    suspend fun sleep(duration: kotlin.time.Duration) {
        sleeper.sleep(duration)
    }

    /** Спит до указанного момента; если он уже наступил, возвращается сразу. */
    suspend fun sleepUntil(moment: Instant) {
        // Positive only while the moment is still ahead of now().
        val left = Duration.between(now(), moment)
        if (!left.isNegative && !left.isZero) {
            // The Java Duration is rebuilt as whole seconds plus nanoseconds, so 1.25 s becomes 1
            // s + 250000000 ns without losing precision.
            sleeper.sleep(left.seconds.toDuration(DurationUnit.SECONDS) + left.nano.toDuration(DurationUnit.NANOSECONDS))
        }
    }
}
