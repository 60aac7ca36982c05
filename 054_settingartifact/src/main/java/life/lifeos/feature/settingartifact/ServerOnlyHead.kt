package life.lifeos.feature.settingartifact

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey

/** A settings page's identity: the icon and title printed above its lines. */
class ServerOnlyHead(
    val icon: IconName,
    val title: StringKey,
    /** Where its lines are reached, worded by the [Localizer]. */
    val place: (Localizer) -> String,
)
