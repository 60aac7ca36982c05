package life.lifeos.feature.capabilities.sites

import kotlinx.coroutines.flow.first

import life.lifeos.core.artifacts.RoomSitesLoad
import life.lifeos.core.artifacts.SitePublishing

/**
 * Reads the declared sites of a set of rooms through [sites], so the Sites page can be filled
 * without visiting each room by hand. The ViewModel only asks [read]; the batching lives here.
 */
class SitesReader(private val sites: SitePublishing) {

    /**
     * Load [roomIds] in batches of [BATCH], waiting for every room in a batch to settle (ready or
     * failed) before starting the next batch.
     */
    suspend fun read(roomIds: List<String>) {
        // Fourteen rooms give batches of 6, 6 and 2. An empty roomIds returns at once.
        for (batch in roomIds.chunked(BATCH)) {
            // Every load in the batch starts before the wait. read suspends for as long as any
            // room in the batch stays Loading.
            for (id in batch) sites.load(id)
            // Wait until each room of the batch has an entry that is no longer loading.
            sites.rooms.first { loads ->
                batch.all { id -> loads.containsKey(id) && loads[id] !is RoomSitesLoad.Loading }
            }
        }
    }

    private companion object {
        /** How many rooms to load at once. */
        const val BATCH = 6
    }
}
