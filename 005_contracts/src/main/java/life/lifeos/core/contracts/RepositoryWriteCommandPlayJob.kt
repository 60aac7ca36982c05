/*
 * Serializable repository write command that carries a job id and a list of pipeline inputs as its
 * only two fields.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryWriteCommandPlayJob(
    @SerialName("inputs")
    public val inputs: List<RepositoryPipelineInput>,
    @SerialName("jobId")
    public val jobId: String,
) : RepositoryWriteCommand
