/*
 * Serializable payload pairing a client request id with an instruction string; both are required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class CreateTaskProposal(
    val clientRequestId: String,
    val instruction: String,
)
