package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * [SiteLeadArtifact], a lead submitted through a site, together with
 * the site it came from and the time it was received.
 */
@Serializable
public data class SiteLeadArtifact(
    val fields: SiteLeadFields,
    @EncodeDefault
    val mime: String = "application/vnd.lifeos.site-lead+json",
    val receivedAt: String,
    @EncodeDefault
    val schemaVersion: Long = 1L,
    val siteId: String,
    val siteUrl: String,
    val submissionId: String,
)
