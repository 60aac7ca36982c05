/*
 * One downloadable release file, with its name, its native URL and an optional size.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryReleaseAsset(
    val name: String,
    val nativeUrl: String,
    val size: Long? = null,
)
