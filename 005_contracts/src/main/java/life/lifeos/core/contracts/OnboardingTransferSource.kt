package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Внешний ИИ-чат — источник переноса при онбординге. Открытое перечисление:
 * неизвестное значение декодируется в [Unknown], а не роняет разбор.
 */
@Serializable(with = OnboardingTransferSourceSerializer::class)
sealed interface OnboardingTransferSource {
    val raw: String

    data object Chatgpt : OnboardingTransferSource {
        override val raw = "chatgpt"
    }

    data object Claude : OnboardingTransferSource {
        override val raw = "claude"
    }

    /**
     * Keeps the original string, so re-encoding an unrecognised source writes it back unchanged.
     */
    data class Unknown(override val raw: String) : OnboardingTransferSource

    companion object {
        val known: List<OnboardingTransferSource> = listOf(Chatgpt, Claude)

        /**
         * Any string not in known becomes Unknown, so "chatgpt" always yields Chatgpt and never
         * Unknown("chatgpt").
         */
        fun of(raw: String): OnboardingTransferSource = known.firstOrNull { it.raw == raw }
            ?: Unknown(raw)

    }
}
