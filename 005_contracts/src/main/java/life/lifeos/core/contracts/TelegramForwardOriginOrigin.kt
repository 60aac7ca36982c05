/*
 * Pairs a peer string with a numeric messageId, nested inside TelegramForwardOrigin, for kotlinx
 * serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramForwardOriginOrigin(
    val messageId: Double,
    val peer: String,
)
