/*
 * Serializable disconnect request carrying two optional strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding accept input that omits either field.
 */
@Serializable
data class MailDisconnectRequest(
    val clientRequestId: String? = null,
    val confirmation: String? = null
)
