package life.lifeos.core.artifacts

import java.time.Instant
import java.time.ZoneId

/** Source of the current instant and time zone id; [System] reads the device clock. */
class UiLiveClock(val now: () -> Instant, val timeZone: () -> String) {
  companion object {
    /**
     * Lambdas, so each call reads the clock and default zone anew.
     */
    val System = UiLiveClock(Instant::now, { ZoneId.systemDefault().id })
  }
}
