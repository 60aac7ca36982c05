/*
 * Serializable request carrying a client request id, an everyone flag and the ids of messages to
 * delete.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class DeleteTelegramMessages(
    val clientRequestId: String,
    val everyone: Boolean,
    val messageIds: List<Long>,
)
