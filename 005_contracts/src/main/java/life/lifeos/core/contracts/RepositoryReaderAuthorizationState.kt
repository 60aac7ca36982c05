/*
 * Lifecycle counterpart of the provider state, with the same open pattern: known singletons plus
 * an Unknown fallback, so decoding never rejects a string. Both types use "expired", but as
 * separate types.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Lifecycle state of a repository reader authorization.
 * Values outside [known] are kept as [Unknown] with their raw string.
 */
@Serializable(with = RepositoryReaderAuthorizationStateSerializer::class)
sealed interface RepositoryReaderAuthorizationState {
    val raw: String

    data object ReaderAuthorized : RepositoryReaderAuthorizationState { override val raw = "reader_authorized" }
    data object ReaderRetired : RepositoryReaderAuthorizationState { override val raw = "reader_retired" }
    data object Expired : RepositoryReaderAuthorizationState { override val raw = "expired" }
    data object Retiring : RepositoryReaderAuthorizationState { override val raw = "retiring" }
    data class Unknown(override val raw: String) : RepositoryReaderAuthorizationState

    companion object {
        val known = listOf(ReaderAuthorized, ReaderRetired, Expired, Retiring)
        /**
         * Matches only the four strings in [known]; anything else, including the empty string,
         * becomes Unknown holding the input unchanged.
         */
        fun of(raw: String) = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
