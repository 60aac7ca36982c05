package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** Report on an agent message. [subjectKind] defaults to "agent_message" and is always encoded. */
@Serializable
data class UgcAgentReportRequest(
    val clientRequestId: String? = null,
    val comment: String? = null,
    val reason: UgcAgentReportReason,
    val subjectId: String,
    @EncodeDefault val subjectKind: String = "agent_message",
)
