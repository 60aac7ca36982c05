/*
 * Gives each attempt state a raw string, and the companion lookup and the attached serializer turn
 * strings into instances and back.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * State of an OAuth registration attempt. Values that are not in [Companion.known] are kept as [Unknown].
 */
@Serializable(with = RepositoryOAuthRegistrationAttemptStateSerializer::class)
sealed interface RepositoryOAuthRegistrationAttemptState {
    /**
     * The lookup matches on this string, so two fixed objects sharing it would leave the later one
     * unreachable.
     */
    val raw: String

    data object Installed : RepositoryOAuthRegistrationAttemptState {
        override val raw: String = "installed"
    }

    data object Rejected : RepositoryOAuthRegistrationAttemptState {
        override val raw: String = "rejected"
    }

    data class Unknown(override val raw: String) : RepositoryOAuthRegistrationAttemptState

    companion object {
        val known: List<RepositoryOAuthRegistrationAttemptState> = listOf(Installed, Rejected)
        /**
         * Exact, case-sensitive search in list order: "rejected" gives Rejected, while "Rejected"
         * gives Unknown("Rejected").
         */
        fun of(raw: String): RepositoryOAuthRegistrationAttemptState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
