/*
 * Flow collector that performs each emitted folder request through the register host, passing the
 * placement notice it holds.
 */
package life.lifeos.feature.roomlist

import kotlinx.coroutines.flow.FlowCollector
import life.lifeos.feature.roomlist.folders.PlacementNotice
import life.lifeos.feature.roomlist.list.RegisterHost
import life.lifeos.feature.roomlist.sources.FolderRequest
import life.lifeos.feature.roomlist.sources.perform

// Performs each incoming folder request against the host and placement notice.
internal class FolderRequestCollector(
    private val host: RegisterHost,
    private val placement: PlacementNotice,
) : FlowCollector<FolderRequest> {
    override suspend fun emit(request: FolderRequest) {
        // perform is an extension from the sources package, not a host member.
        host.perform(request, placement)
    }
}
