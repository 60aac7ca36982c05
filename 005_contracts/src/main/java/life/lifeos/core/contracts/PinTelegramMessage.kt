/*
 * Serializable payload carrying a pinned flag alongside a client request identifier.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class PinTelegramMessage(val clientRequestId: String, val pinned: Boolean)
