/*
 * Presents an upstream status flow as a flow that yields only Connected statuses by routing each
 * collection through the filtering collector.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.realtime.ConnectionStatus

internal class ConnectedStatusFlow(
    private val upstream: Flow<ConnectionStatus>,
) : Flow<ConnectionStatus> {
    override suspend fun collect(collector: FlowCollector<ConnectionStatus>) {
        // Each call collects upstream afresh.
        upstream.collect(ConnectedStatusCollector(collector))
    }
}
