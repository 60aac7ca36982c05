/*
 * Route keyed by an organization id and compared by value as a data class.
 */
package life.lifeos.core.navigation

data class OrganizationInviteRoute(val organizationId: String) : Route
