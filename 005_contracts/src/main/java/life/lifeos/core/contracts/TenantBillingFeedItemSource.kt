package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum of billing feed item sources. Values outside [known] decode to [Unknown],
 * which keeps the raw string.
 */
@Serializable(with = TenantBillingFeedItemSourceSerializer::class)
sealed interface TenantBillingFeedItemSource {
    val raw: String

    data object Platform : TenantBillingFeedItemSource { override val raw = "platform" }
    data object Client : TenantBillingFeedItemSource { override val raw = "client" }
    data class Unknown(override val raw: String) : TenantBillingFeedItemSource

    companion object {
        /**
         * A value missing from this list decodes as Unknown even if its object exists.
         */
        val known: List<TenantBillingFeedItemSource> = listOf(Platform, Client)
        /**
         * Matching is exact and case-sensitive: "Platform" becomes Unknown("Platform").
         */
        fun of(raw: String): TenantBillingFeedItemSource =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
