package life.lifeos.feature.callscreen.telegram

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import java.time.Clock
import java.time.Instant
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import life.lifeos.core.telegramcalls.TelegramCallPhase
import life.lifeos.feature.callscreen.LocalCallClock

/** The in-call clock's now: ticks only while the call is up, freezing once it ends. */
@Composable
fun rememberCallNow(phase: TelegramCallPhase): State<Instant> {
    val clock = LocalCallClock.current
    return produceState(initialValue = clock.instant(), phase, clock) {
        // The phase is fixed for each producer run; a new phase restarts it, so outside Connected
        // the value keeps its last tick.
        while (phase is TelegramCallPhase.Connected) {
            value = clock.instant()
            delay(1.seconds)
        }
    }
}
