/*
 * Serializable write command naming the pipeline to retry by pipelineId, with a failedOnly flag
 * carried alongside.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandRetryPipeline(
    @SerialName("failedOnly") val failedOnly: Boolean,
    @SerialName("pipelineId") val pipelineId: String,
) : RepositoryWriteCommand
