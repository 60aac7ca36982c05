/*
 * Pairs each registration state with the string used for it, so decoding and encoding go through
 * the same table.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * State of a repository's OAuth registration. Values that are not in [Companion.known] are kept as [Unknown].
 */
@Serializable(with = RepositoryOAuthRegistrationStateSerializer::class)
sealed interface RepositoryOAuthRegistrationState {
    val raw: String

    data object Active : RepositoryOAuthRegistrationState {
        override val raw: String = "active"
    }

    data object Releasing : RepositoryOAuthRegistrationState {
        override val raw: String = "releasing"
    }

    /**
     * As a data class, two Unknown values with the same raw compare equal.
     */
    data class Unknown(override val raw: String) : RepositoryOAuthRegistrationState

    companion object {
        val known: List<RepositoryOAuthRegistrationState> = listOf(Active, Releasing)
        /**
         * Exact, case-sensitive match in list order: "releasing" yields Releasing, and "paused"
         * yields Unknown("paused").
         */
        fun of(raw: String): RepositoryOAuthRegistrationState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
