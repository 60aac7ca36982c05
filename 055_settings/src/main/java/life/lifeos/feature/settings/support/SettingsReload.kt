package life.lifeos.feature.settings.support

import java.util.concurrent.CancellationException
import life.lifeos.core.featurekit.screens.RefreshOutcome
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.screens.refreshScreen

/** Refreshes a screen state through [refreshScreen], reporting a failure under [event]. */
internal suspend fun <Value> SettingsReporter.reload(
    event: String,
    update: ((ScreenState<Value>) -> ScreenState<Value>) -> Unit,
    call: suspend () -> Value,
): RefreshOutcome = refreshScreen(update, { error -> failed(event, error) }, call)

/** Runs [block], rethrowing cancellation and capturing any other exception as a failed [Result]. */
internal inline fun <Value> attempt(block: () -> Value): Result<Value> =
    try {
        Result.success(block())
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so a cancelled coroutine stops instead of becoming a failed
        // Result.
        throw cancelled
    } catch (error: Exception) {
        // Only Exception subclasses are captured. Errors still propagate to the caller.
        Result.failure(error)
    }
