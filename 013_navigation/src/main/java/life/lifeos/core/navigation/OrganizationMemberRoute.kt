/*
 * Route keyed by both organization and user ids; equal only when both match.
 */
package life.lifeos.core.navigation

data class OrganizationMemberRoute(val organizationId: String, val userId: String) : Route
