/*
 * Reports network path, entry-failure and realtime status into the shared ConnectionState:
 * watching wraps a NetworkTarget so each path event updates that state before being passed on, and
 * start sets the current path and then collects both flows on the main scope.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import life.lifeos.core.featurekit.connection.ConnectionState
import life.lifeos.core.realtime.ConnectionStatus

/** Turns platform signals into shared connection facts. */
class ConnectionFeed(
    private val connection: ConnectionState,
    private val main: CoroutineScope,
) {
    fun watching(target: NetworkTarget): NetworkTarget = object : NetworkTarget {
        override suspend fun available() {
            path(true)
            target.available()
        }

        override fun lost() {
            path(false)
            target.lost()
        }

        override fun unconfirmed() {
            // The state update is launched as a coroutine, so the wrapped target is called before
            // the update applies.
            main.launch { connection.pathUnconfirmed() }
            target.unconfirmed()
        }
    }

    fun start(pathUsable: Boolean, entryFailed: Flow<Boolean>, realtime: Flow<ConnectionStatus>) {
        connection.pathChanged(pathUsable)
        // Repeated equal values are dropped, so entryChanged fires only when the failure flag
        // flips.
        main.launch { entryFailed.distinctUntilChanged().collect { connection.entryChanged(it) } }
        main.launch { realtime.collect { connection.realtimeChanged(it) } }
    }

    private fun path(usable: Boolean) { main.launch { connection.pathChanged(usable) } }
}
