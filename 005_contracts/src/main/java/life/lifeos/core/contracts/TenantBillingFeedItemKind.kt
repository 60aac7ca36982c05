/*
 * Models feed item kinds as an open set of Spend, Fact, or Unknown holding any other string, so
 * decoding never fails and raw round-trips unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TenantBillingFeedItemKindSerializer::class)
sealed interface TenantBillingFeedItemKind {

    val raw: String

    data object Spend : TenantBillingFeedItemKind {
        override val raw: String = "spend"
    }

    data object Fact : TenantBillingFeedItemKind {
        override val raw: String = "fact"
    }

    // Schema-drift safety net: never throws.
    data class Unknown(override val raw: String) : TenantBillingFeedItemKind

    companion object {
        val known: List<TenantBillingFeedItemKind> = listOf(
            Spend,
            Fact,
        )

        /**
         * Matches raw exactly and case-sensitively, so "Spend" becomes Unknown("Spend").
         */
        fun of(raw: String): TenantBillingFeedItemKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
