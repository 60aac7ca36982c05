package life.lifeos.feature.settings.artifact

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.settingsPlace
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * What every personal surface's card shows at its head: an icon, a title,
 * and the settings group it is placed under.
 */
class PersonalHead(
    val icon: IconName,
    /** The string key of the surface's title. */
    val title: StringKey,
    /** The settings group key this surface is listed under. */
    val group: StringKey = StringKeys.nativeSettingsGroupPersonal,
) {
    /** The head a card carries, resolved in [localizer]'s language. */
    fun text(localizer: Localizer): SettingHeadText =
        SettingHeadText(
            icon = icon,
            title = localizer.text(title),
            place = localizer.settingsPlace(group),
        )
}
