package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Telegram send outcome for a message that was not sent, carrying an open-enum code and optional retry delay.
 *
 * @see CompanyTelegramSendOutcome
 */
@Serializable
data class CompanyTelegramSendOutcomeNotSent(
    @SerialName("code")
    val code: CompanyTelegramSendOutcomeNotSentCode,
    @SerialName("retryAfterSeconds")
    val retryAfterSeconds: Double? = null,
) : CompanyTelegramSendOutcome
