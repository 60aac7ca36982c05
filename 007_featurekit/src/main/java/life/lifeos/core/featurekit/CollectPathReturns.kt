/*
 * Collects the connection state's path-return flow and, through ConnectionStateCollector, kicks
 * sync recovery on each emission; invoke stays suspended for as long as collection runs.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.featurekit.connection.ConnectionState

class CollectPathReturns(
    private val state: ConnectionState,
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        state.pathReturns.collect(ConnectionStateCollector(appServices))
    }
}
