/*
 * Maps speech-provider id strings either to one of two known objects or to an Unknown wrapper that
 * keeps the original string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** The set of speech-provider ids. Forward-compatible: unknown arrives as [Unknown]. */
@Serializable(with = MessageSpeechProviderSerializer::class)
sealed interface MessageSpeechProvider {
    data object Yandex : MessageSpeechProvider {
        override val raw: String = "yandex"
    }

    data object Elevenlabs : MessageSpeechProvider {
        override val raw: String = "elevenlabs"
    }

    data class Unknown(override val raw: String) : MessageSpeechProvider

    val raw: String

    companion object {
        val known: List<MessageSpeechProvider> = listOf(Yandex, Elevenlabs)

        /**
         * Matches raw exactly and case-sensitively against known, so "Yandex" yields
         * Unknown("Yandex") rather than Yandex.
         */
        fun of(raw: String): MessageSpeechProvider = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
