/*
 * Maps provider-side authorization states to and from their raw strings: fixed singletons cover
 * the recognised values, and an open Unknown case keeps any other string so it still survives
 * through [of] and back out via [raw].
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Provider-side state of a repository reader authorization.
 * Values outside [known] are kept as [Unknown] with their raw string.
 */
@Serializable(with = RepositoryReaderAuthorizationProviderStateSerializer::class)
sealed interface RepositoryReaderAuthorizationProviderState {
    val raw: String

    data object NotRequested : RepositoryReaderAuthorizationProviderState { override val raw = "not_requested" }
    data object RevokePending : RepositoryReaderAuthorizationProviderState { override val raw = "revoke_pending" }
    data object Revoked : RepositoryReaderAuthorizationProviderState { override val raw = "revoked" }
    data object Expired : RepositoryReaderAuthorizationProviderState { override val raw = "expired" }
    data class Unknown(override val raw: String) : RepositoryReaderAuthorizationProviderState

    companion object {
        val known = listOf(NotRequested, RevokePending, Revoked, Expired)
        /**
         * Exact, case-sensitive scan of [known]; "revoked" yields Revoked, while "Revoked" or
         * "pending" yields Unknown carrying that same string.
         */
        fun of(raw: String) = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
