/*
 * Holds the "uncertain" send outcome: a code and the message ids.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes code even when it still equals its default.
 */
@Serializable
data class CompanyTelegramSendOutcomeUncertain(
    @SerialName("code") @EncodeDefault val code: String = "telegram_reply_uncertain",
    @SerialName("messageIds") val messageIds: List<Double>,
) : CompanyTelegramSendOutcome
