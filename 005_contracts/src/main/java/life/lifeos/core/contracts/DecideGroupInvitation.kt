/*
 * Serializable payload pairing a client request id with a decision value, each encoded under the
 * JSON key named beside it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DecideGroupInvitation(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("decision")
    val decision: DecideGroupInvitationDecision,
)
