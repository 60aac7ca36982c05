/*
 * Models a provider offer method as an open set of string values: three fixed singletons plus an
 * Unknown wrapper, so a string outside the known set is kept as it is rather than rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryProviderOfferMethodsItemSerializer::class)
public sealed interface RepositoryProviderOfferMethodsItem {
    public val raw: String

    public data object Token : RepositoryProviderOfferMethodsItem {
        override val raw: String = "token"
    }
    public data object Oauth : RepositoryProviderOfferMethodsItem {
        override val raw: String = "oauth"
    }
    public data object Installation : RepositoryProviderOfferMethodsItem {
        override val raw: String = "installation"
    }
    public data class Unknown(override val raw: String) : RepositoryProviderOfferMethodsItem

    public companion object {
        public val known: List<RepositoryProviderOfferMethodsItem> = listOf(Token, Oauth, Installation)
        /**
         * Matches raw exactly and case-sensitively against known, so "oauth" gives Oauth while
         * "OAuth" gives Unknown("OAuth").
         */
        public fun of(raw: String): RepositoryProviderOfferMethodsItem =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
