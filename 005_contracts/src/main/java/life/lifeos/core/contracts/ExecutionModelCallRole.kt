/*
 * Models a call role as a fixed set of singletons plus a catch-all that keeps any other raw
 * string. The companion's of turns raw text into a role, and the serializer is given of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open set of execution-model-call roles.
 *
 * Raw values that match no known role are kept as [Unknown].
 */
@Serializable(with = ExecutionModelCallRoleSerializer::class)
sealed interface ExecutionModelCallRole {
    val raw: String

    data object Reference : ExecutionModelCallRole {
        override val raw: String = "reference"
        override fun toString(): String = "Reference"
    }

    data object Aggregator : ExecutionModelCallRole {
        override val raw: String = "aggregator"
        override fun toString(): String = "Aggregator"
    }

    data object Main : ExecutionModelCallRole {
        override val raw: String = "main"
        override fun toString(): String = "Main"
    }

    data class Unknown(override val raw: String) : ExecutionModelCallRole

    companion object {
        /**
         * This list sets the search order for of, so if two entries shared a raw value, the first
         * one would win. A new role must be added here, or of returns Unknown for it.
         */
        val known: List<ExecutionModelCallRole> =
            listOf(Reference, Aggregator, Main)

        /**
         * Matching is exact and case-sensitive: of("Main") gives Unknown("Main"), not Main.
         */
        fun of(raw: String): ExecutionModelCallRole =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
