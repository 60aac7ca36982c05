/*
 * Models account accent colours as an open set: eight fixed objects, each with its own raw string,
 * plus Unknown for any other string. AccountAccentSerializer converts between strings and values
 * through of and raw. For every string s, of(s).raw equals s, so unrecognised values pass through
 * unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Account identity accent. Unknown raw values round-trip unchanged. */
@Serializable(with = AccountAccentSerializer::class)
sealed interface AccountAccent {
    val raw: String

    data object Neutral : AccountAccent {
        override val raw = "neutral"
    }

    data object Orange : AccountAccent {
        override val raw = "orange"
    }

    data object Blue : AccountAccent {
        override val raw = "blue"
    }

    data object Indigo : AccountAccent {
        override val raw = "indigo"
    }

    data object Violet : AccountAccent {
        override val raw = "violet"
    }

    data object Pink : AccountAccent {
        override val raw = "pink"
    }

    data object Teal : AccountAccent {
        override val raw = "teal"
    }

    data object Green : AccountAccent {
        override val raw = "green"
    }

    /**
     * Holds any string that no known accent matches; as a data class, two Unknown values with the
     * same raw are equal.
     */
    data class Unknown(override val raw: String) : AccountAccent

    companion object {
        val known: List<AccountAccent> = listOf(
            Neutral, Orange, Blue, Indigo, Violet, Pink, Teal, Green,
        )

        /**
         * Searches known in order for an exact, case-sensitive match; for example, "blue" gives
         * Blue, but "Blue" gives Unknown("Blue").
         */
        fun of(raw: String): AccountAccent =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
