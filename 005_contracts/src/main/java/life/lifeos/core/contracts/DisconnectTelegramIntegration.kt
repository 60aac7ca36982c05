/*
 * Serializable data class that carries nothing except a client request identifier string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class DisconnectTelegramIntegration(val clientRequestId: String)
