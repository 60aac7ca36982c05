/*
 * Singleton Route with no arguments; every reference shares one instance.
 */
package life.lifeos.core.navigation

data object NotificationsRoute : Route
