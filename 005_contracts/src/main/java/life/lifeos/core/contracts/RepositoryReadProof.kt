/*
 * Holds a serializable record of a repository read check: the repositories, profile, scopes and
 * read-only flag, with the resource boundary encoded by its own serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryReadProof(
    val authorizationAccountGeneration: Long? = null,
    val checkedAt: String,
    @EncodeDefault
    val expiresAt: String? = null,
    val nativeApplicationId: String? = null,
    val nativeInstallationId: String? = null,
    val nativeRepositoryIds: List<String>,
    val profile: String,
    val readOnly: Boolean,
    @Serializable(with = RepositoryReadProofResourceBoundarySerializer::class)
    val resourceBoundary: RepositoryReadProofResourceBoundary,
    val scopes: List<String>,
)
