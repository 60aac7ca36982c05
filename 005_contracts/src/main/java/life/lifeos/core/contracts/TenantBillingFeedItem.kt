package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * One item in the tenant billing feed.
 */
@Serializable
data class TenantBillingFeedItem(
    val agentId: String,
    val createdAt: String,
    val id: String,
    val kind: TenantBillingFeedItemKind,
    val priceCents: Double,
    val source: TenantBillingFeedItemSource,
)
