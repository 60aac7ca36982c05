/*
 * Singleton navigation target for the scenario list, with no parameters.
 */
package life.lifeos.core.navigation

data object ScenariosRoute : Route
