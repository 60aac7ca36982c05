package life.lifeos.feature.administration.api

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.SubscriptionPlan

/**
 * `GET /administration/plans` response envelope. The route returns
 * `{ plans: [...] }` rather than a bare list; this decodes it.
 */
@Serializable
data class PlanCatalog(val plans: List<SubscriptionPlan>)
