/*
 * Offers each accent theme as a device choice, shows the accent currently held in the app
 * preferences, and writes a picked value back through them. A value that names no accent theme is
 * refused and the stored accent stays as it was.
 */
package life.lifeos.feature.settings.artifact

import life.lifeos.core.designsystem.AccentTheme
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.AppPreferences
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.application.titleKey

/** The accent surface: one option per accent theme. */
public class AccentSurface(
    private val preferences: AppPreferences,
) : DeviceChoiceSurface(
    surface = "accent",
    head = PersonalHead(IconName.PALETTE, StringKeys.settingsAccentTitle),
    screen = SettingsSectionRoute(SettingsSection.Appearance),
) {
    override val key: String = "accent"

    /**
     * Built once at construction, in enum order. Each option's value is the theme's raw value,
     * which select parses back.
     */
    override val options: List<DeviceOption> = AccentTheme.entries.map { theme ->
        DeviceOption(value = theme.rawValue, title = theme.titleKey)
    }

    /**
     * Reads the preference on every call rather than keeping a copy, so an accent changed
     * elsewhere shows here.
     */
    override fun current(): String = preferences.accent.value.rawValue

    override fun select(value: String): Boolean {
        val theme = AccentTheme.of(value) ?: return false
        preferences.selectAccent(theme)
        return true
    }
}
