/*
 * Carries a pipeline id, project id, ref and source commit as one serializable value, and each
 * SerialName matches its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeReleaseChangelogSource(
    @SerialName("pipelineId")
    val pipelineId: String,
    @SerialName("projectId")
    val projectId: Double,
    @SerialName("ref")
    val ref: String,
    @SerialName("sourceCommit")
    val sourceCommit: String,
)
