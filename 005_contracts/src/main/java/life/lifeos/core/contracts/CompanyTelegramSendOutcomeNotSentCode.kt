package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open-enum reason code for a Telegram message that was not sent.
 *
 * Unknown `raw` values are preserved as [Unknown].
 * @see CompanyTelegramSendOutcomeNotSent
 */
@Serializable(with = CompanyTelegramSendOutcomeNotSentCodeSerializer::class)
sealed interface CompanyTelegramSendOutcomeNotSentCode {
    val raw: String

    /** Telegram group send was rate limited. */
    data object TelegramGroupRateLimited : CompanyTelegramSendOutcomeNotSentCode {
        override val raw = "telegram_group_rate_limited"
    }

    /** Telegram group relay was unavailable. */
    data object TelegramGroupRelayUnavailable : CompanyTelegramSendOutcomeNotSentCode {
        override val raw = "telegram_group_relay_unavailable"
    }

    /** Unknown enum value, preserved verbatim. */
    data class Unknown(override val raw: String) : CompanyTelegramSendOutcomeNotSentCode

    companion object {
        /**
         * A named object missing from this list would decode as Unknown.
         */
        val known: List<CompanyTelegramSendOutcomeNotSentCode> =
            listOf(TelegramGroupRateLimited, TelegramGroupRelayUnavailable)

        /**
         * Exact, case-sensitive match; any other string, including empty, becomes Unknown with the
         * same raw, so decoding never fails and re-encoding returns the input unchanged.
         */
        fun of(raw: String): CompanyTelegramSendOutcomeNotSentCode =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
