/*
 * Publishes into Compose produced state how many room entries currently call for attention,
 * recounting on every list the flow delivers.
 */
package life.lifeos.desktop.window

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.flow.FlowCollector
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.sync.callsForAttention
import kotlin.time.ExperimentalTime

@OptIn(ExperimentalTime::class)
internal class AttentionCounter(
    private val scope: ProduceStateScope<Int>,
    private val services: AppServices,
) : FlowCollector<List<RoomEntry>> {
    override suspend fun emit(value: List<RoomEntry>) {
        // The clock is read once per emitted list, so the count only moves when a new list
        // arrives.
        scope.value = value.count { it.callsForAttention(services.timeEnvironment.now()) }
    }
}
