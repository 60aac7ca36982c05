/*
 * Models a serializable filter whose wire form is a plain string. It has two known values plus a
 * fallback that keeps any other string, so decoding never rejects a value and re-encoding gives
 * back the same text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeScopeFilterSerializer::class)
sealed interface RuntimeScopeFilter {
    val raw: String

    data object Failed : RuntimeScopeFilter {
        override val raw: String = "failed"
    }

    data object Pending : RuntimeScopeFilter {
        override val raw: String = "pending"
    }

    /** Forward-compatible escape hatch for raw values that match no known filter. */
    data class Unknown(override val raw: String) : RuntimeScopeFilter

    companion object {
        val known: List<RuntimeScopeFilter> = listOf(Failed, Pending)

        /**
         * Matching is exact and case-sensitive: "failed" yields Failed, but "FAILED" yields
         * Unknown("FAILED").
         */
        fun of(raw: String): RuntimeScopeFilter = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
