/*
 * Wraps a downstream collector as a filter stage, so downstream only ever sees Connected statuses.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.realtime.ConnectionStatus

/** Passes only [ConnectionStatus.Connected] on to [downstream]. */
internal class ConnectedStatusCollector(
    private val downstream: FlowCollector<ConnectionStatus>,
) : FlowCollector<ConnectionStatus> {
    override suspend fun emit(value: ConnectionStatus) {
        // Any other status returns at once, and repeated Connected values each pass through
        // without deduplication.
        if (value == ConnectionStatus.Connected) downstream.emit(value)
    }
}
