package life.lifeos.feature.capabilities.sites

import life.lifeos.core.artifacts.RoomSitesLoad
import life.lifeos.core.artifacts.SiteLink
import life.lifeos.core.contracts.PublishedSiteStatus
import life.lifeos.core.contracts.RoomEntry

/**
 * The declared-site picture for a set of rooms: the ready [items] flattened across them, plus how
 * many rooms are still [pending] (nothing loaded yet) and how many gave up ([failed]).
 */
data class SiteListings(
    val items: List<SiteListing>,
    val pending: Int,
    val failed: Int,
) {
    /** No room is still in flight, so an empty [items] is a true "nothing here", not "not read yet". */
    val settled: Boolean get() = pending == 0

    companion object {
        /** Flatten the per-room [loads] into one listing across [rooms], skipping unpublished sites. */
        fun of(rooms: List<RoomEntry>, loads: Map<String, RoomSitesLoad>): SiteListings {
            val items = mutableListOf<SiteListing>()
            var pending = 0
            var failed = 0
            // Items keep the order of rooms, then each snapshot's own order. A room listed twice
            // adds its sites twice, and a ready room with only unpublished sites adds nothing.
            for (room in rooms) {
                // A room with no entry in loads counts as pending, so settled stays false until
                // every room has an entry that is no longer Loading.
                when (val load = loads[room.id]) {
                    // No entry yet or still loading both count as pending.
                    null, RoomSitesLoad.Loading -> pending++
                    is RoomSitesLoad.Failed -> failed++
                    is RoomSitesLoad.Ready -> load.snapshot.sites
                        .filter { it.status != PublishedSiteStatus.Unpublished }
                        .mapTo(items) { SiteListing(it, room.title, SiteLink.of(it.url)) }
                }
            }
            return SiteListings(items, pending, failed)
        }
    }
}
