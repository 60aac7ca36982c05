/*
 * A parameterless singleton Route; being a data object gives it value equality and a readable
 * toString.
 */
package life.lifeos.core.navigation

data object CapabilitiesRoute : Route
