/*
 * Singleton target for the main settings page, mapped to /settings.
 */
package life.lifeos.core.navigation

data object SettingsRoute : Route
