/*
 * Models credential kinds as an open set where five fixed objects each carry a fixed raw string,
 * and any other string is kept as is in Unknown, so an unrecognised value is not lost.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** How a repository's credentials are authenticated. */
@Serializable(with = RepositoryCredentialKindSerializer::class)
sealed interface RepositoryCredentialKind {
    val raw: String

    data object FineGrainedPat : RepositoryCredentialKind { override val raw = "fine_grained_pat" }
    data object ClassicPat : RepositoryCredentialKind { override val raw = "classic_pat" }
    data object LegacyPat : RepositoryCredentialKind { override val raw = "legacy_pat" }
    data object UserOauth : RepositoryCredentialKind { override val raw = "user_oauth" }
    data object Installation : RepositoryCredentialKind { override val raw = "installation" }
    data class Unknown(override val raw: String) : RepositoryCredentialKind

    companion object {
        val known: List<RepositoryCredentialKind> = listOf(
            FineGrainedPat, ClassicPat, LegacyPat, UserOauth, Installation,
        )

        /**
         * Scans known for an exact, case-sensitive raw match, so "Classic_Pat" yields
         * Unknown("Classic_Pat"); an unmatched input becomes a new Unknown holding it unchanged.
         */
        fun of(raw: String): RepositoryCredentialKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
