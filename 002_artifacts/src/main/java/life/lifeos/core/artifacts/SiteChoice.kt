/*
 * Picks the published site an artifact belongs to. It first looks for a site whose active artifact
 * is this one, then for one active on the artifact it revises. Only when the snapshot is complete
 * does it fall back to name matching.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.contracts.PublishedSite
import life.lifeos.core.contracts.RoomArtifact

data class SiteChoice(
    val site: PublishedSite?,
    private val revision: Long? = null,
) {
    val siteId: String? get() = site?.id

    /**
     * An explicit revision wins over the site's own, and with neither the value is 0.
     */
    val expectedRevision: Long get() = revision ?: site?.revision ?: 0L

    companion object {
        fun of(snapshot: RoomSitesSnapshot, artifact: RoomArtifact): SiteChoice {
            snapshot.sites
                .firstOrNull { it.active?.artifactId == artifact.id }
                ?.let { return SiteChoice(site = it) }
            artifact.version?.revises?.let { previous ->
                snapshot
                    .sites
                    .firstOrNull {
                        it.active?.artifactId == previous && SiteLink.of(it.url) != null
                    }
                    ?.let { return SiteChoice(site = it) }
            }
            // An incomplete snapshot may lack sites, so name matching is skipped.
            if (!snapshot.complete) return SiteChoice(site = null)
            val byName =
                snapshot.sites.filter { it.name == artifact.name && SiteLink.of(it.url) != null }
            // Zero or several name matches both give a null site.
            return SiteChoice(site = byName.singleOrNull())
        }
    }
}
