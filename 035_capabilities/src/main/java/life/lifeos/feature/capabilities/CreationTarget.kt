package life.lifeos.feature.capabilities

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The creation targets the Capabilities screen offers, one per service. [id] is the stable suffix of
 * the row's `testTag`; [title] is the row's label; [glyph] is the row's leading mark.
 */
enum class CreationTarget(
    val id: String,
    val title: StringKey,
    val glyph: IconName,
) {
    /**
     * Entry order sets row order on screen; ids are distinct, so each row and mark test tag names
     * one target.
     */
    Sites("sites", StringKeys.nativeCapabilitiesServiceSitesName, IconName.BROWSER),
    Media("media", StringKeys.nativeCapabilitiesServiceMediaName, IconName.IMAGE),
}
