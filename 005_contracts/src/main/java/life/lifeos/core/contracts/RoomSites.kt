/*
 * Serializable listing of sites and site publications, with an optional cursor for more results.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * nextCursor is encoded even when null.
 */
@Serializable
data class RoomSites(
    @SerialName("nextCursor")
    @EncodeDefault
    val nextCursor: String? = null,
    @SerialName("publications")
    val publications: List<SitePublication>,
    @SerialName("sites")
    val sites: List<PublishedSite>,
)
