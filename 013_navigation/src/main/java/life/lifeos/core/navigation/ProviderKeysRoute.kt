/*
 * Argument-free route; being a data object, it has one shared instance.
 */
package life.lifeos.core.navigation

data object ProviderKeysRoute : Route
