/*
 * Wraps the provider budgets in one serializable object, so the list is encoded under a budgets
 * field rather than as a bare list.
 */
package life.lifeos.feature.administration.api

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.ProviderBudget

@Serializable
data class ProviderBudgetList(val budgets: List<ProviderBudget>)
