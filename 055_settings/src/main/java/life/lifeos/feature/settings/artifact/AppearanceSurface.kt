package life.lifeos.feature.settings.artifact

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.AppPreferences
import life.lifeos.core.featurekit.ThemeChoice
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.StringKeys

/**
 * The appearance surface — a choice between light, dark and system theme. The choice it shows is
 * the one read from the app preferences, not a copy kept beside it.
 */
public class AppearanceSurface(private val preferences: AppPreferences) : DeviceChoiceSurface(
    surface = "appearance",
    head = PersonalHead(IconName.PALETTE, StringKeys.settingsAppearanceTitle),
    screen = SettingsSectionRoute(SettingsSection.Appearance),
) {
    /**
     * The surface is built with the key "appearance", but this member answers "theme".
     */
    override val key: String = "theme"

    /**
     * Options are listed in this fixed order, Light, Dark, then System, not in the enum's
     * declaration order.
     */
    override val options: List<DeviceOption> =
        listOf(ThemeChoice.Light, ThemeChoice.Dark, ThemeChoice.System).map { choice: ThemeChoice ->
            DeviceOption(value = choice.rawValue, title = choice.titleKey)
        }

    /**
     * This reads the live preference value on each call, so a change made elsewhere shows up the
     * next time it is read.
     */
    override fun current(): String = preferences.theme.value.rawValue

    override fun select(value: String): Boolean {
        // A value this registry never offered is not a theme — refuse it rather than naming one that
        // does not exist, so an unknown answer never changes the stored preference.
        val choice = ThemeChoice.of(value) ?: return false
        preferences.selectTheme(choice)
        return true
    }
}
