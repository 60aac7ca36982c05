/*
 * Serializable site version record, where @EncodeDefault writes unset publish and revoke times as
 * explicit nulls.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class AdministrationSiteVersion(
    val id: String,
    val path: String,
    @EncodeDefault
    val publishedAt: String? = null,
    @EncodeDefault
    val revokedAt: String? = null,
)
