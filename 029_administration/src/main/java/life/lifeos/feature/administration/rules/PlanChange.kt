package life.lifeos.feature.administration.rules

import kotlinx.serialization.Serializable

/**
 * A plan change presented for confirmation.
 */
@Serializable
data class PlanChange(
    val dailyTurnLimit: Double?,
    val enabled: Boolean,
    val title: String,
    val revision: String? = null,
)
