/*
 * Value-compared Route for one organization id, usable as a hash key.
 */
package life.lifeos.core.navigation

data class OrganizationRoute(val organizationId: String) : Route
