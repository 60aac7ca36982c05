package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open set of operator token kinds. Two values are known ([Operator],
 * [FleetRead]); any other raw value decodes to [Unknown] instead of
 * failing, so new kinds can be added to [known] later.
 */
@Serializable(with = OperatorTokenKindSerializer::class)
sealed interface OperatorTokenKind {
    val raw: String

    data object Operator : OperatorTokenKind {
        override val raw: String = "operator"
    }

    data object FleetRead : OperatorTokenKind {
        override val raw: String = "fleet-read"
    }

    /**
     * Holds the unmatched string so encoding writes it back as received.
     */
    data class Unknown(override val raw: String) : OperatorTokenKind

    companion object {
        val known: List<OperatorTokenKind> = listOf(Operator, FleetRead)
        /**
         * Exact, case-sensitive match on raw; any other string becomes Unknown carrying it
         * unchanged.
         */
        fun of(raw: String): OperatorTokenKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
