/*
 * Serializable byte limits and upload expiry in seconds; quota and usage may be null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class FileLimits(
    val chunkBytes: Double,
    val quotaBytes: Double? = null,
    val uploadBytes: Double,
    val uploadExpiresInSeconds: Double,
    val usedBytes: Double? = null,
)
