package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The publication state for a room.
 *
 * @property active The active runtime version, if any.
 * @property id Publication id.
 * @property name User-visible site name.
 * @property revision Publication revision.
 * @property roomId The room this publication is for.
 * @property status Lifecycle status.
 * @property url The site address, if any.
 */
@Serializable
public data class PublishedSite(
    @SerialName("active")
    @EncodeDefault
    val active: SiteVersion? = null,
    @SerialName("id")
    val id: String,
    @SerialName("name")
    val name: String,
    @SerialName("revision")
    val revision: Long,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("status")
    val status: PublishedSiteStatus,
    @SerialName("url")
    @EncodeDefault
    val url: String? = null,
)
