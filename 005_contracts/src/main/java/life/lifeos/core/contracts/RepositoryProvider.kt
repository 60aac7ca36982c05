/*
 * Turns a provider string into one of the known provider objects, or into an Unknown that keeps
 * the original text; serialization is handled by RepositoryProviderSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryProviderSerializer::class)
public sealed interface RepositoryProvider {
    public val raw: String

    public companion object {
        public val known: List<RepositoryProvider> =
            listOf(RepositoryProvider.Github, RepositoryProvider.Gitlab)

        /**
         * Matching is exact and case-sensitive, so "GitHub" becomes Unknown("GitHub") rather than
         * Github.
         */
        public fun of(raw: String): RepositoryProvider =
            known.firstOrNull { it.raw == raw } ?: RepositoryProvider.Unknown(raw)
    }

    public data object Github : RepositoryProvider { override val raw: String = "github" }
    public data object Gitlab : RepositoryProvider { override val raw: String = "gitlab" }
    public data class Unknown(override val raw: String) : RepositoryProvider
}
