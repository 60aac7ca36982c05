/*
 * Route with no arguments, declared as a data object, so there is one shared instance.
 */
package life.lifeos.core.navigation

data object TenantsRoute : Route
