/*
 * Route with no arguments; as a data object it has exactly one instance.
 */
package life.lifeos.core.navigation

data object PlansRoute : Route
