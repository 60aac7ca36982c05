/*
 * Serializable subscription state for a tenant: plan, status encoded by a custom serializer,
 * optional expiry, and usage held as a Double.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TenantSubscription(
    @EncodeDefault
    val expiresAt: String? = null,
    val plan: SubscriptionPlan,
    @Serializable(with = TenantSubscriptionStatusSerializer::class)
    val status: TenantSubscriptionStatus,
    val tenantId: String,
    val usedToday: Double,
)
