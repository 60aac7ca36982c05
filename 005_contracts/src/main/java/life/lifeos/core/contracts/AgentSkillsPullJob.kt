/*
 * Holds one agent skills pull job as it travels over the wire: its commit, job id, start time and
 * status, plus an optional error and finish time.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentSkillsPullJob(
    @SerialName("commit") val commit: String,
    @SerialName("error") @EncodeDefault val error: String? = null,
    @SerialName("finishedAt") @EncodeDefault val finishedAt: String? = null,
    @SerialName("jobId") val jobId: String,
    @SerialName("startedAt") val startedAt: String,
    @SerialName("status") val status: AgentSkillsPullJobStatus,
)
