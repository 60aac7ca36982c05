/*
 * Checks a site publication receipt against the room, artifact and request it answers, and returns
 * it unchanged when every check holds. The checks run in order (request identity, then source,
 * then links), and the first failure throws a client refusal that is never retried.
 */
package life.lifeos.core.artifacts

import life.lifeos.core.contracts.PublishSite
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.SitePublication
import life.lifeos.core.contracts.SitePublicationStatus

/**
 * Distrust one site result before it is accepted.
 *
 * A receipt for another request or site, or one built from another source,
 * is refused rather than taken as this publication.
 */
internal class SiteReceiptCheck(
    private val roomId: String,
    private val artifact: RoomArtifact,
    private val request: PublishSite,
) {
    fun verify(publication: SitePublication): SitePublication {
        val version = publication.version
        val sameRequest = publication.clientRequestId == request.clientRequestId
        // A request without a site id accepts whatever site the receipt names.
        val declaredSite =
            request.siteId == null ||
                request.siteId == publication.site.id
        if (!sameRequest || !declaredSite) {
            throw SiteRefusals.client("site_receipt_mismatch")
        }
        // Room, artifact id, hash and byte count must all match, so a receipt for an edited
        // artifact is refused.
        val sameSource =
            publication.site.roomId == roomId &&
                version.artifactId == artifact.id &&
                version.sha256 == artifact.sha256 &&
                version.bytes == artifact.bytes
        if (!sameSource) throw SiteRefusals.client("site_source_mismatch")
        // A missing revision counts as 0.0, which fails the check.
        val linked =
            SiteLink.of(version.url) != null &&
                SiteLink.of(publication.site.url) != null &&
                (publication.publishedRevision ?: 0.0) > 0.0
        // Only a Published status needs confirmed links; other statuses pass without them.
        if (
            publication.status == SitePublicationStatus.Published &&
            !linked
        ) {
            throw SiteRefusals.client("site_link_unconfirmed")
        }
        return publication
    }
}
