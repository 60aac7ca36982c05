package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Outbound delivery was refused by Telegram; carries a stable reason
 * [code] and (when the destination changed) the [migratedToChatId].
 */
@Serializable
public data class CompanyTelegramSendOutcomeRefused(
    val code: CompanyTelegramSendOutcomeRefusedCode,
    val migratedToChatId: String? = null,
) : CompanyTelegramSendOutcome
