package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The user's choice in answer to an execution input request.
 *
 * Unrecognized values are preserved as [Unknown] so they round-trip losslessly.
 */
@Serializable(with = ExecutionInputChoiceSerializer::class)
sealed interface ExecutionInputChoice {
    val raw: String

    data object Once : ExecutionInputChoice {
        override val raw: String = "once"
    }

    data object Always : ExecutionInputChoice {
        override val raw: String = "always"
    }

    data object Deny : ExecutionInputChoice {
        override val raw: String = "deny"
    }

    data class Unknown(
        override val raw: String,
    ) : ExecutionInputChoice

    companion object {
        /**
         * A new variant must be added here too, or of will decode its string as Unknown.
         */
        val known: List<ExecutionInputChoice> = listOf(Once, Always, Deny)

        /**
         * Matching is exact and case-sensitive, so "Once" or an empty string yields Unknown.
         */
        fun of(raw: String): ExecutionInputChoice = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
