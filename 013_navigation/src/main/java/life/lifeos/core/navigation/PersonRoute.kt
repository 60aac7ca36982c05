/*
 * Route holding a person id; instances with the same id are equal.
 */
package life.lifeos.core.navigation

data class PersonRoute(val personId: String) : Route
