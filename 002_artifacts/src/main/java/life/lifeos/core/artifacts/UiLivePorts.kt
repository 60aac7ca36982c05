package life.lifeos.core.artifacts

import kotlinx.coroutines.CoroutineScope

/**
 * The runner, coroutine scope and clock that live UI runs with.
 */
class UiLivePorts(
    val runner: UiLiveRunner,
    val scope: CoroutineScope,
    val clock: UiLiveClock = UiLiveClock.System,
)
