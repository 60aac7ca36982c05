package life.lifeos.feature.workspacepreparation

import kotlin.math.roundToInt

// The bar rises over the expected wait and never goes past [CEILING].

object PreparationProgress {
    private const val EXPECTED_SECONDS = 120.0

    // Past this the wait counts as long, and the bar stays at [CEILING].
    const val LONG_WAIT_SECONDS = 150.0

    const val CEILING = 90

    /**
     * At 60 seconds this shows 50; from 108 seconds it holds 90, and negative waits show 0.
     */
    fun percent(waitedSeconds: Double): Int =
        if (long(waitedSeconds)) {
            CEILING
        } else {
            (waitedSeconds / EXPECTED_SECONDS * 100).roundToInt().coerceIn(0, CEILING)
        }

    /**
     * Inclusive: exactly 150 seconds already counts as long.
     */
    fun long(waitedSeconds: Double): Boolean = waitedSeconds >= LONG_WAIT_SECONDS
}
