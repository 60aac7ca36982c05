/*
 * Describes a serializable repository artifact; expiresAt and size are always encoded, and are
 * written as null when they are not set.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryArtifact(
    val expired: Boolean,
    @EncodeDefault
    val expiresAt: String? = null,
    val id: String,
    val name: String,
    @EncodeDefault
    val size: Long? = null,
)
