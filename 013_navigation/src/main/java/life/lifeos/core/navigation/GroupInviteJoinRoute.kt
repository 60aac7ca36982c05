/*
 * A Route carrying an invite token; equality compares only the token.
 */
package life.lifeos.core.navigation

data class GroupInviteJoinRoute(val token: String) : Route
