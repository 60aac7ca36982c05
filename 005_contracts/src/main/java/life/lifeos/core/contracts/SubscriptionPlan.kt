/*
 * Immutable, serializable record describing a subscription plan, where the revision and daily turn
 * limit may be absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class SubscriptionPlan(
    @EncodeDefault val dailyTurnLimit: Double? = null,
    val enabled: Boolean,
    val id: String,
    val revision: String? = null,
    val title: String,
)
