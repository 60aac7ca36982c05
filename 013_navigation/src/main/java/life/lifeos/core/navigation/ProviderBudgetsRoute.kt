/*
 * Route keyed by tenantId; two routes with the same id are equal.
 */
package life.lifeos.core.navigation

data class ProviderBudgetsRoute(
    val tenantId: String,
) : Route
