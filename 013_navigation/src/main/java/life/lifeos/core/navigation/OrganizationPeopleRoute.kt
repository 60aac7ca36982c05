/*
 * Route wrapping an organization id; copies and equality follow that single field.
 */
package life.lifeos.core.navigation

data class OrganizationPeopleRoute(val organizationId: String) : Route
