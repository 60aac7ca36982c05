/*
 * Serializable write command carrying only a pipeline id, encoded under key pipelineId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandCancelPipeline(@SerialName("pipelineId") val pipelineId: String) : RepositoryWriteCommand
