/*
 * Serializable payload holding account, client request id and peer, with optional agent, room and
 * topic.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be missing from decoded input.
 */
@Serializable
data class CreateTelegramGroupBinding(
    val accountId: String,
    val agentId: String? = null,
    val clientRequestId: String,
    val peer: String,
    val roomId: String? = null,
    val topicId: Double? = null,
)
