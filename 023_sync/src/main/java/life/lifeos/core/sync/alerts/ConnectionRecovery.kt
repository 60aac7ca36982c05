package life.lifeos.core.sync.alerts

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The connection's recovery signal, announced once a monitor has re-established its path.
 * A shared flow so any number of monitors can announce and any number of listeners can observe.
 */
class ConnectionRecovery {
    private val mutableSignals = MutableSharedFlow<Unit>(
        // One pending announcement is kept; a newer one replaces it so tryEmit never fails.
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Listeners get a read-only view, so only announce() can emit.
     */
    val signals: SharedFlow<Unit> = mutableSignals.asSharedFlow()

    fun announce() {
        // With no replay, an announcement made while nobody collects is lost; later listeners see
        // only later announcements.
        mutableSignals.tryEmit(Unit)
    }
}
