package life.lifeos.core.featurekit

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import life.lifeos.core.format.TimeContext
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.format.context
import life.lifeos.core.format.untilNextMidnight

/**
 * Drives the app clock's [TimeContext] stream: a context as of now, re-emitted just after the
 * calendar day ends ([untilNextMidnight]).
 *
 * Each emission of [signals] restarts the stream with a fresh context.
 */
class TimeContextTracker(
    private val environment: TimeEnvironment,
    private val signals: Flow<Unit>,
) {
    /**
     * distinctUntilChanged drops a restart whose context equals the last one, so collectors see
     * only real changes.
     */
    fun contexts(): Flow<TimeContext> = signals
        .onStart { emit(Unit) } // publish context immediately at startup
        .transformLatest { emitAll(untilDayEnds()) } // a new signal supersedes the wake-up before it
        .distinctUntilChanged()

    /**
     * Never completes on its own. It stops only when transformLatest cancels it for the next
     * signal.
     */
    private fun untilDayEnds(): Flow<TimeContext> = flow {
        while (true) {
            emit(environment.context())
            delay(environment.untilNextMidnight().toMillis() + MIDNIGHT_MARGIN_MILLIS) // lands just past the rollover
        }
    }

    private companion object {
        /**
         * One millisecond past midnight, so the woken loop computes its context on the new day,
         * not its last instant.
         */
        const val MIDNIGHT_MARGIN_MILLIS = 1L
    }
}
