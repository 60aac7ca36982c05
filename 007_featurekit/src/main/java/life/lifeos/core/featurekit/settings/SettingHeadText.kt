/*
 * Card header data that a surface owner's head returns.
 */
package life.lifeos.core.featurekit.settings

import life.lifeos.core.designsystem.icons.IconName

class SettingHeadText(
    val icon: IconName,
    val title: String,
    val place: String,
)
