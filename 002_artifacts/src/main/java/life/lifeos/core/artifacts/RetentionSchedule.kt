/*
 * Repeats a trim callback while the app is on screen by following a boolean flow with
 * `collectLatest`. Each true value starts a loop of trim and wait, and any later value cancels
 * that loop, so a false value simply ends the repeats. An exception from `trim` ends `run`.
 */
package life.lifeos.core.artifacts

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * Runs [trim] whenever the app comes on screen and then every [PERIOD_MILLIS]
 * while it stays there, so the cache's keep window is applied even when nothing is written.
 */
class RetentionSchedule(private val trim: () -> Unit) {
    /** Follows [onScreen] (the presence pulse) until cancelled. */
    suspend fun run(onScreen: Flow<Boolean>) {
        // A new value cancels the wait, so going off screen stops the repeats at once.
        onScreen.collectLatest { visible ->
            while (visible) {
                // The trim runs before the first wait, so every return to the screen trims at
                // once.
                trim()
                delay(PERIOD_MILLIS)
            }
        }
    }

    private companion object {
        /** Six hours between trims while on screen. */
        const val PERIOD_MILLIS = 6L * 60 * 60 * 1000
    }
}
