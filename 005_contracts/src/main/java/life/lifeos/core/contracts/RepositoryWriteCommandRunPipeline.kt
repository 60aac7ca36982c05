/*
 * Serializable write command carrying a ref, an expectedCommit and a list of pipeline inputs for a
 * pipeline run.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault keeps workflowId in the output even at its null default, which a default Json
 * configuration would otherwise drop.
 */
@Serializable
data class RepositoryWriteCommandRunPipeline(
    @SerialName("expectedCommit") val expectedCommit: String,
    @SerialName("inputs") val inputs: List<RepositoryPipelineInput>,
    @SerialName("ref") val ref: String,
    @SerialName("workflowId") @EncodeDefault val workflowId: String? = null,
) : RepositoryWriteCommand
