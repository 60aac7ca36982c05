package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf

/** CompositionLocal so tests and previews can override the motion state deterministically. */
val LocalReduceMotion = compositionLocalOf<Boolean?> { null }

/** True when animations should be suppressed. Honours an explicit override first. */
@Composable
fun reduceMotion(): Boolean = LocalReduceMotion.current ?: systemReduceMotion()

// ── Named motion durations ───────────────────────────────────────────────────
// The ms timings for continuous loops.

/** Loop duration in ms. */
val Motion.loopMillis: Int get() = 1200

/** Spinner rotation duration in ms. */
val Motion.spinMillis: Int get() = 1000

/** Blink loop duration in ms. */
val Motion.blinkMillis: Int get() = 1600
