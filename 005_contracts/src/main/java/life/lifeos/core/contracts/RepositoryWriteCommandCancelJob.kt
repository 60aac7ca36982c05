/*
 * Serializable write command carrying only a job id, encoded under key jobId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWriteCommandCancelJob(@SerialName("jobId") val jobId: String) : RepositoryWriteCommand
