/*
 * Serializable data class whose only payload is a client-supplied request identifier string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class DisconnectTelegramGroupBinding(val clientRequestId: String)
