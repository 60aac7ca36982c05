/*
 * Maps a raw call direction string to Incoming, Outgoing, or Unknown holding the original text, so
 * of never rejects a value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Direction of a call.
 */
@Serializable(with = TelegramCallDirectionSerializer::class)
sealed interface TelegramCallDirection {
    val raw: String

    data object Incoming : TelegramCallDirection {
        override val raw: String = "incoming"
    }

    data object Outgoing : TelegramCallDirection {
        override val raw: String = "outgoing"
    }

    data class Unknown(override val raw: String) : TelegramCallDirection

    companion object {
        val known: List<TelegramCallDirection> = listOf(Incoming, Outgoing)

        /**
         * Matching is exact on raw, so any other string, including an empty one, becomes Unknown.
         */
        fun of(raw: String): TelegramCallDirection = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
