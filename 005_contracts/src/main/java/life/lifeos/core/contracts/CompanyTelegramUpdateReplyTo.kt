/*
 * Serializable reply target: a bot flag plus the replied-to message id, stored as a Double.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class CompanyTelegramUpdateReplyTo(
    val fromBot: Boolean,
    val messageId: Double,
)
