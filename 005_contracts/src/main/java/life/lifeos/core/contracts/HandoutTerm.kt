package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open Handout expiry presets (`raw` is the gateway wire value). Terms that are not one of the
 * known presets decode to [Unknown].
 */
@Serializable(with = HandoutTermSerializer::class)
sealed interface HandoutTerm {
    val raw: String

    data object V15m : HandoutTerm {
        override val raw: String = "15m"
    }

    data object V2h : HandoutTerm {
        override val raw: String = "2h"
    }

    data object V24h : HandoutTerm {
        override val raw: String = "24h"
    }

    data object V7d : HandoutTerm {
        override val raw: String = "7d"
    }

    /** A term this build does not recognize; carries the raw wire value to round-trip. */
    data class Unknown(override val raw: String) : HandoutTerm

    companion object {
        /**
         * of matches only these; a new preset object must also be listed here.
         */
        val known: List<HandoutTerm> = listOf(V15m, V2h, V24h, V7d)

        /**
         * Exact, case-sensitive match; any other string becomes Unknown carrying it, so it encodes
         * back unchanged.
         */
        fun of(raw: String): HandoutTerm = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
