/*
 * Route value that carries one tenant id; as a data class, two routes with the same id are equal.
 */
package life.lifeos.core.navigation

data class TenantSubscriptionRoute(val tenantId: String) : Route
