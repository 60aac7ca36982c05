/*
 * Serializable payload holding three strings: an agent id, a client request id and a token.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class PutTelegramIntegration(
    val agentId: String,
    val clientRequestId: String,
    val token: String,
)
