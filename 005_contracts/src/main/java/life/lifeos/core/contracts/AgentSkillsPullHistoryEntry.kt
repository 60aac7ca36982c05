package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Запись журнала прогонов загрузки навыков агента.
 */
@Serializable
data class AgentSkillsPullHistoryEntry(
    @SerialName("commit") val commit: String,
    @SerialName("error") @EncodeDefault val error: String? = null,
    @SerialName("finishedAt") @EncodeDefault val finishedAt: String? = null,
    @SerialName("id") val id: String,
    @SerialName("stand") val stand: String,
    @SerialName("status")
    @Serializable(with = AgentSkillsPullJobStatusSerializer::class)
    val status: AgentSkillsPullJobStatus,
    @SerialName("triggeredAt") val triggeredAt: String,
    @SerialName("triggeredBy") val triggeredBy: String,
)
