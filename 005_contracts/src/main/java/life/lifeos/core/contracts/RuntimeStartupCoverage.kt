/*
 * Open set of startup coverage values keyed by raw string: known strings map to singleton objects,
 * and any other string becomes Unknown holding the original text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeStartupCoverageSerializer::class)
sealed interface RuntimeStartupCoverage {
    val raw: String

    data object Partial : RuntimeStartupCoverage {
        override val raw: String = "partial"
    }

    data object Prefix : RuntimeStartupCoverage {
        override val raw: String = "prefix"
    }

    data object Unavailable : RuntimeStartupCoverage {
        override val raw: String = "unavailable"
    }

    data class Unknown(override val raw: String) : RuntimeStartupCoverage

    companion object {
        val known: List<RuntimeStartupCoverage> = listOf(Partial, Prefix, Unavailable)

        /**
         * Linear scan of known; for example "prefix" gives Prefix and "full" gives
         * Unknown("full").
         */
        fun of(raw: String): RuntimeStartupCoverage = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
