package life.lifeos.core.artifacts

import life.lifeos.core.contracts.PublishedSite
import life.lifeos.core.contracts.PublishedSiteStatus
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.SitePublication
import life.lifeos.core.contracts.SitePublicationStatus
import life.lifeos.core.network.ApiError

/**
 * The site an artifact has, resolved from a room's sites and publications.
 */
sealed interface SitePhase {
    /** No answer read from this room's sites yet. Not evidence about the artifact either way. */
    data object Loading : SitePhase

    /** The room's sites cannot be read, so whether this artifact has one cannot be said. */
    data class Unreadable(val error: ApiError) : SitePhase

    /** No active site and nothing waiting for approval. */
    data object Draft : SitePhase

    /** A publish request for this artifact is pending. */
    data class Pending(val publication: SitePublication) : SitePhase

    /** Live under [link]. */
    data class Published(val site: PublishedSite, val link: SiteLink) : SitePhase

    data class Withdrawn(val site: PublishedSite) : SitePhase

    companion object {
        /**
         * Resolves the artifact's phase from the room's sites load; no load yet reads as [Loading].
         */
        fun of(load: RoomSitesLoad?, artifact: RoomArtifact): SitePhase = when (load) {
            // A missing load and an in-flight load both read as Loading.
            null, RoomSitesLoad.Loading -> SitePhase.Loading
            is RoomSitesLoad.Failed -> SitePhase.Unreadable(load.error)
            is RoomSitesLoad.Ready -> of(load.snapshot, artifact)
        }

        private fun of(snapshot: RoomSitesSnapshot, artifact: RoomArtifact): SitePhase {
            // A pending publication outranks any site, so an artifact that is already live still
            // reads as Pending while a new request waits.
            val pending = snapshot.publications.firstOrNull {
                it.request.artifactId == artifact.id && it.status == SitePublicationStatus.Pending
            }
            if (pending != null) return SitePhase.Pending(pending)
            val site = snapshot.sites.firstOrNull {
                // Only a site whose active entry names this artifact counts. A null revoked flag
                // reads as not revoked, and a revoked entry leaves the artifact Draft unless
                // another site matches.
                it.active?.artifactId == artifact.id && !(it.active?.revoked ?: false)
            } ?: return SitePhase.Draft
            // Statuses other than Withdrawn and Published read as Draft.
            return when (site.status) {
                PublishedSiteStatus.Withdrawn -> SitePhase.Withdrawn(site)
                PublishedSiteStatus.Published -> {
                    val link = SiteLink.of(site.url)
                    // Without a usable link the published state cannot be confirmed.
                    if (link == null)
                        SitePhase.Unreadable(SiteRefusals.client("site_link_unconfirmed"))
                    else SitePhase.Published(site, link)
                }

                else -> SitePhase.Draft
            }
        }
    }
}
