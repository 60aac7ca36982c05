/*
 * Records one site publication by pairing the publish request with the resulting site, version and
 * status, plus an optional failure and revision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Because of EncodeDefault, error and publishedRevision are written out even when they are null.
 */
@Serializable
data class SitePublication(
    val clientRequestId: String,
    @EncodeDefault val error: RoomExecutionFailure? = null,
    @EncodeDefault val publishedRevision: Double? = null,
    val request: PublishSite,
    val site: PublishedSite,
    val status: SitePublicationStatus,
    val version: SiteVersion,
)
