/*
 * Represents a provider cleanup state as an open set. Four fixed singletons carry wire strings,
 * and Unknown keeps any other string so its raw value survives.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryCleanupProviderStateSerializer::class)
sealed interface RepositoryCleanupProviderState {
    val raw: String

    data object RevokePending : RepositoryCleanupProviderState { override val raw = "revoke_pending" }
    data object Revoked : RepositoryCleanupProviderState { override val raw = "revoked" }
    data object Expired : RepositoryCleanupProviderState { override val raw = "expired" }
    data object NotRequested : RepositoryCleanupProviderState { override val raw = "not_requested" }
    data class Unknown(override val raw: String) : RepositoryCleanupProviderState

    companion object {
        /**
         * Any new singleton must be added here, or of will map its string to Unknown.
         */
        val known: List<RepositoryCleanupProviderState> = listOf(RevokePending, Revoked, Expired, NotRequested)
        /**
         * Scans known in order, e.g. "expired" yields Expired, "purged" yields Unknown("purged").
         */
        fun of(raw: String): RepositoryCleanupProviderState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
