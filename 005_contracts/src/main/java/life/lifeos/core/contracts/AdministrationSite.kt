/*
 * Holds a serializable description of a published site: its owner, room, tenant, status, version
 * list, which version is active, and when it was withdrawn.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class AdministrationSite(
    @EncodeDefault
    val activeVersionId: String? = null,
    val id: String,
    val name: String,
    val ownerUserId: String,
    val path: String,
    val roomId: String,
    val status: PublishedSiteStatus,
    val tenantId: String,
    val versions: List<AdministrationSiteVersion>,
    @EncodeDefault
    val withdrawnAt: String? = null
)
