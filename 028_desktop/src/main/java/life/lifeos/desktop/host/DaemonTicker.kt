/*
 * Repeats an action at a fixed rate, with the first run one period after the start. Closing the
 * returned handle cancels the timer thread.
 */
package life.lifeos.desktop.host

import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/** A [Ticker] on its own daemon timer thread, so it never keeps the process alive. */
object DaemonTicker : Ticker {
    override fun every(periodMillis: Long, action: () -> Unit): AutoCloseable {
        val timer: Timer = fixedRateTimer("lifeos-ticker", daemon = true, initialDelay = periodMillis, period = periodMillis) { action() }
        return AutoCloseable { timer.cancel() }
    }
}
