/*
 * Immutable view of a room's published sites and publications; each applying call returns an
 * updated copy, leaving complete unchanged.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.contracts.PublishedSite
import life.lifeos.core.contracts.SitePublication

data class RoomSitesSnapshot(
    val sites: List<PublishedSite>,
    val publications: List<SitePublication>,
    val complete: Boolean,
) {
    /**
     * Replaces or prepends the publication's site, then puts the publication first, dropping
     * earlier publications whose site has the same id.
     */
    fun applying(publication: SitePublication): RoomSitesSnapshot {
        val nextSites = replacing(publication.site)
        val sameSite = publications.filterNot { it.site.id == publication.site.id }
        return copy(sites = nextSites, publications = listOf(publication) + sameSite)
    }

    fun applying(site: PublishedSite): RoomSitesSnapshot = copy(sites = replacing(site))

    /** Swaps in [site] where its id already appears, otherwise puts it first. */
    private fun replacing(site: PublishedSite): List<PublishedSite> =
        if (sites.any { it.id == site.id }) sites.map { if (it.id == site.id) site else it } else listOf(site) + sites
}
