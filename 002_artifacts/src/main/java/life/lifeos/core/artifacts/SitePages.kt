package life.lifeos.core.artifacts

import life.lifeos.core.contracts.PublishedSite
import life.lifeos.core.contracts.SitePublication
import life.lifeos.core.observability.Logger

/**
 * Reads one room's sites across every server-declared page, returning the concatenation.
 *
 * Follows the cursor the server hands back until it runs out. Bounded at [MAX_PAGES]: reaching the
 * bound logs a warning and returns what was read, marked as not fully paged.
 */
internal class SitePages(
    private val routes: SiteRoutes,
    private val logger: Logger,
) {
    suspend fun readAll(roomId: String): RoomSitesSnapshot {
        val sites = mutableListOf<PublishedSite>()
        val publications = mutableListOf<SitePublication>()
        var cursor: String? = null
        repeat(MAX_PAGES) {
            val page = routes.sites(roomId, cursor)
            sites += page.sites
            publications += page.publications
            // A null cursor ends the read early, and this return leaves readAll from inside repeat
            // with the snapshot marked fully paged.
            cursor = page.nextCursor ?: return RoomSitesSnapshot(sites, publications, complete = true)
        }
        logger.warning("room_sites_truncated", mapOf("room" to roomId, "pages" to MAX_PAGES.toString()))
        // Reached only when all MAX_PAGES pages still handed back a cursor, so later pages were
        // never requested.
        return RoomSitesSnapshot(sites, publications, complete = false)
    }

    private companion object {
        const val MAX_PAGES = 20
    }
}
