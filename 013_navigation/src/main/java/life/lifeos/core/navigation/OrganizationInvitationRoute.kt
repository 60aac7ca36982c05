/*
 * Route holding one token; two instances are equal when their tokens match.
 */
package life.lifeos.core.navigation

data class OrganizationInvitationRoute(val token: String) : Route
