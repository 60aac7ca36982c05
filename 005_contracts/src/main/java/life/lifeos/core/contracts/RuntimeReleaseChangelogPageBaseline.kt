/*
 * Names a release baseline by hash and source commit, with an optional release id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only releaseId may be missing from the JSON; it then decodes as null.
 */
@Serializable
data class RuntimeReleaseChangelogPageBaseline(
    @SerialName("releaseHash")
    val releaseHash: String,
    @SerialName("releaseId")
    val releaseId: String? = null,
    @SerialName("sourceCommit")
    val sourceCommit: String
)
