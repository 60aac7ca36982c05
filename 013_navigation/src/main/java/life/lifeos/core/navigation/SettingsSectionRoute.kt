/*
 * Navigation target that opens one specific settings section.
 */
package life.lifeos.core.navigation

data class SettingsSectionRoute(val section: SettingsSection) : Route
