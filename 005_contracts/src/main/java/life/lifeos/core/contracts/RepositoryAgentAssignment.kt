/*
 * A serializable record of one agent's assignment to a room, with its accounts, bindings, flags
 * and revision values.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryAgentAssignment(
    val accounts: List<RepositoryAgentAccountAssignment>,
    val agentId: String,
    val bindingIds: List<String>,
    val canEdit: Boolean,
    val enabled: Boolean,
    val profileRevision: String,
    @EncodeDefault
    val reasonCode: String? = null,
    val revision: Long,
    val roomId: String,
)
