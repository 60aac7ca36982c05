package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The attachment reached the Telegram chat.
 *
 * @property messageIds The Telegram `message_id` values of the sent message(s).
 */
@Serializable
data class CompanyTelegramSendOutcomeDelivered(
    val messageIds: List<Double>,
) : CompanyTelegramSendOutcome
