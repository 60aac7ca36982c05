/*
 * RepositoryWriteCommand naming a job by id, with optional pipeline inputs.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs jobId, while a missing inputs key yields null.
 */
@Serializable
data class RepositoryWriteCommandRetryJob(
    @SerialName("inputs")
    val inputs: List<RepositoryPipelineInput>? = null,
    @SerialName("jobId")
    val jobId: String,
) : RepositoryWriteCommand
