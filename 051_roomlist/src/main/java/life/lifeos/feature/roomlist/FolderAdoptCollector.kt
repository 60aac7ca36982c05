/*
 * Flow collector that hands every emitted room folder to the catalog's adopt call, one folder per
 * emission, in arrival order.
 */
package life.lifeos.feature.roomlist

import kotlinx.coroutines.flow.FlowCollector
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.feature.roomlist.folders.FolderCatalog

// Adds each incoming folder to the catalog.
internal class FolderAdoptCollector(private val catalog: FolderCatalog) : FlowCollector<RoomFolder> {
    override suspend fun emit(folder: RoomFolder) {
        catalog.adopt(folder)
    }
}
