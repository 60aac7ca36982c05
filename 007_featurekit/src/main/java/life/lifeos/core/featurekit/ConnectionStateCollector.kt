/*
 * Flow collector that ignores the Unit value it receives and kicks sync recovery on every
 * emission.
 */
package life.lifeos.core.featurekit

import kotlinx.coroutines.flow.FlowCollector

class ConnectionStateCollector(
    private val appServices: AppServices,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        appServices.sync.recovery.kick()
    }
}
