package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The kind of input required to unblock a paused execution step.
 *
 * Unknown values are preserved as [Unknown] so they round-trip losslessly.
 */
@Serializable(with = ExecutionInputKindSerializer::class)
sealed interface ExecutionInputKind {
    val raw: String

    data object Approval : ExecutionInputKind {
        override val raw: String = "approval"
    }

    data object Clarify : ExecutionInputKind {
        override val raw: String = "clarify"
    }

    data object Credential : ExecutionInputKind {
        override val raw: String = "credential"
    }

    data object Screen : ExecutionInputKind {
        override val raw: String = "screen"
    }

    /**
     * of builds this only for unmatched strings; a hand-built Unknown("screen") is not equal to
     * Screen.
     */
    data class Unknown(
        override val raw: String,
    ) : ExecutionInputKind

    companion object {
        /**
         * Every new kind needs an entry here; otherwise its string decodes as Unknown.
         */
        val known: List<ExecutionInputKind> = listOf(Approval, Clarify, Credential, Screen)

        /**
         * Exact, case-sensitive match, so "Approval" or an empty string gives Unknown.
         */
        fun of(raw: String): ExecutionInputKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
