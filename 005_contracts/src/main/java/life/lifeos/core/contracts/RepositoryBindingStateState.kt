/*
 * Models a binding state as two known singletons plus an Unknown wrapper that keeps any other raw
 * string, with encoding delegated to RepositoryBindingStateStateSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryBindingStateStateSerializer::class)
sealed interface RepositoryBindingStateState {
    val raw: String

    data object Active : RepositoryBindingStateState {
        override val raw: String = "active"
    }

    data object Removed : RepositoryBindingStateState {
        override val raw: String = "removed"
    }

    data class Unknown(override val raw: String) : RepositoryBindingStateState

    companion object {
        val known: List<RepositoryBindingStateState> = listOf(Active, Removed)

        /**
         * Matching is exact and case-sensitive, so "Active" yields Unknown("Active") rather than
         * Active.
         */
        fun of(raw: String): RepositoryBindingStateState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
