/*
 * Serializable task proposal with a lifecycle status; code and text default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TaskProposal(
    val clientRequestId: String,
    val code: String? = null,
    val id: String,
    val status: TaskProposalStatus,
    val text: String? = null,
)
