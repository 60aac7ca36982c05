/*
 * Open set of chart kinds: known raw strings map to shared objects, and any other string is kept
 * in Unknown with its raw text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ChartKindSerializer::class)
sealed interface ChartKind {
    val raw: String

    data object Line : ChartKind {
        override val raw: String = "line"
    }

    data object Bar : ChartKind {
        override val raw: String = "bar"
    }

    data class Unknown(override val raw: String) : ChartKind

    companion object {
        val known: List<ChartKind> = listOf(Line, Bar)

        /**
         * The match is exact and case-sensitive, so "Line" yields Unknown("Line"), not Line.
         */
        fun of(raw: String): ChartKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
