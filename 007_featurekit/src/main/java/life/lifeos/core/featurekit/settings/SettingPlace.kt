/*
 * Builds localized place wording, either a group name or a section plus an item, each slotted into
 * its own template.
 */
package life.lifeos.core.featurekit.settings

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

// 设置位置的措辞:分组,或分区 + 条目。
fun Localizer.settingsPlace(group: StringKey): String =
    text(
        StringKeys.nativeArtifactsSettingGroup,
        mapOf("group" to text(group)),
    )

/**
 * item is inserted as given, unlike section, which is localized first.
 */
fun Localizer.settingPlace(section: StringKey, item: String): String =
    text(
        StringKeys.nativeArtifactsSettingPlace,
        mapOf("section" to text(section), "item" to item),
    )
