package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Decoding accepts a missing replyTo field and leaves it null.
 */
@Serializable
data class ScheduleTelegramMessage(
    val clientRequestId: String,
    val replyTo: Double? = null,
    val sendAt: String,
    val text: String,
)
