package life.lifeos.feature.login

import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.feature.login.rules.ResendWindow

/**
 * Counts down the seconds until a code may be resent, reading the remaining
 * time from a [ResendWindow] against an injected time source.
 */
class ResendCountdown(private val scope: CoroutineScope, private val now: () -> Instant) {
    private var window = ResendWindow()
    private var ticker: Job? = null

    private val _seconds = MutableStateFlow(0)
    val seconds: StateFlow<Int> = _seconds.asStateFlow()

    /** Opens the window for [seconds] and ticks once a second until it runs out. */
    fun start(seconds: Int = 60) {
        window = window.start(now(), seconds)
        // Set before the loop starts so collectors see the full count at once; if it is already
        // zero, the loop exits without a tick.
        _seconds.value = window.remaining(now())
        // Cancelling the old ticker keeps a restart from leaving two loops writing the flow.
        ticker?.cancel()
        ticker = scope.launch {
            // Derive from the window rather than decrement a copy.
            while (_seconds.value > 0) {
                delay(TICK_MILLIS)
                _seconds.value = window.remaining(now())
            }
        }
    }

    fun stop() {
        ticker?.cancel()
        window = window.reset()
        _seconds.value = 0
    }

    private companion object {
        const val TICK_MILLIS = 1_000L
    }
}
