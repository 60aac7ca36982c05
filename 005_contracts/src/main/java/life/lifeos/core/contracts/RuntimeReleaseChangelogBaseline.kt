/*
 * Serializable pair of a release hash and its source commit, with explicit JSON key names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeReleaseChangelogBaseline(
    @SerialName("releaseHash")
    val releaseHash: String,
    @SerialName("sourceCommit")
    val sourceCommit: String,
)
