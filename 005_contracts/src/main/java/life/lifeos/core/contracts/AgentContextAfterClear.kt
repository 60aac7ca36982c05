/*
 * A status as a sealed open enum: three fixed objects each with a raw string, plus an Unknown
 * fallback; text maps in through of and out through raw, via a custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Open enum of raw values; values outside [known] are kept as [Unknown].
 */
@Serializable(with = AgentContextAfterClearSerializer::class)
sealed interface AgentContextAfterClear {
    val raw: String

    companion object {
        /**
         * Every fixed object must be listed here, or of returns Unknown for its raw value.
         */
        val known: List<AgentContextAfterClear> = listOf(
            Clearing,
            Unavailable,
            NotApplicable,
        )

        /**
         * Exact, case-sensitive match, so "Clearing" becomes Unknown("Clearing").
         */
        fun of(raw: String): AgentContextAfterClear =
            known.find { it.raw == raw } ?: Unknown(raw)
    }

    data object Clearing : AgentContextAfterClear {
        override val raw = "clearing"
    }

    data object Unavailable : AgentContextAfterClear {
        override val raw = "unavailable"
    }

    data object NotApplicable : AgentContextAfterClear {
        override val raw = "not_applicable"
    }

    data class Unknown(override val raw: String) : AgentContextAfterClear
}
