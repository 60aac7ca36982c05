/*
 * A singleton Route with no parameters; data object supplies equality and toString.
 */
package life.lifeos.core.navigation

data object ContactsRoute : Route
