package life.lifeos.feature.callscreen

import androidx.compose.runtime.staticCompositionLocalOf
import java.time.Clock

/** The clock the call screen reads; the UTC system clock unless another one is provided. */
internal val LocalCallClock = staticCompositionLocalOf<Clock> { Clock.systemUTC() }
