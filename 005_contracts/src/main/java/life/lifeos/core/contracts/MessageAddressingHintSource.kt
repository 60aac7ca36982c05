/*
 * Models the hint's source as an open set: fixed singletons for known raw strings, and Unknown
 * wrapping anything else so unrecognised values survive.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * 這條定址提示是哪個手段偵出來的 — 開放枚舉:不認得的值保留成 Unknown。
 */
@Serializable(with = MessageAddressingHintSourceSerializer::class)
sealed interface MessageAddressingHintSource {
    val raw: String

    /** 規則線判的。 */
    data object Rule : MessageAddressingHintSource { override val raw = "rule" }

    /** Jev 判的。 */
    data object Jev : MessageAddressingHintSource { override val raw = "jev" }
    data class Unknown(override val raw: String) : MessageAddressingHintSource

    companion object {
        val known: List<MessageAddressingHintSource> = listOf(
            Rule, Jev,
        )
        /**
         * Matches raw exactly against known, so "jev" gives Jev but "JEV" becomes Unknown("JEV").
         */
        fun of(raw: String): MessageAddressingHintSource =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
