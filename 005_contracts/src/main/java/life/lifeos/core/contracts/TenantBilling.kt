/*
 * Serializable billing snapshot for a tenant: per-agent spend, a balance in cents with its
 * currency, and an optional reply estimate, feed and summary.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes serialization write currency even when it is left at "USD".
 */
@Serializable
public data class TenantBilling(
  public val agents: List<AgentSpend>,
  public val balanceCents: Double,
  @EncodeDefault public val currency: String = "USD",
  public val estimatedReplies: Long? = null,
  // Optional; null when the payload leaves them out.
  public val feed: List<TenantBillingFeedItem>? = null,
  public val summary: TenantBillingSummary? = null,
)
