/*
 * Serializable payload pairing a client request id with numeric message ids.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class SaveTelegramMessages(
    val clientRequestId: String,
    val messageIds: List<Double>,
)
