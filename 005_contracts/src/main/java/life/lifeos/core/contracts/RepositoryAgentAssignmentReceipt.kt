package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * The state field is always encoded, even when left at its default "applied".
 */
@Serializable
data class RepositoryAgentAssignmentReceipt(
    val agentId: String,
    val id: String,
    val profileRevision: String,
    val revision: Long,
    val roomId: String,
    @EncodeDefault
    val state: String = "applied",
)
