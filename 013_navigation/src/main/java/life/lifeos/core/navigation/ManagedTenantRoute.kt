package life.lifeos.core.navigation

/** One managed tenant identified by [tenantId]. */
data class ManagedTenantRoute(
    val tenantId: String,
) : Route
