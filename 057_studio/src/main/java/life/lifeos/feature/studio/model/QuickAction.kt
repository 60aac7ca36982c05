/*
 * Defines the four quick actions, each with an icon, a title string key and a test id.
 */
package life.lifeos.feature.studio.model

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

public enum class QuickAction(
    public val icon: IconName,
    public val title: StringKey,
    public val testId: String,
) {
    Video(IconName.VIDEO, StringKeys.studioQuickActionVideo, "studio-quick-video"),
    Image(IconName.IMAGE, StringKeys.studioQuickActionImage, "studio-quick-image"),
    Brief(IconName.FILE_TEXT, StringKeys.studioQuickActionBrief, "studio-quick-brief"),
    Post(IconName.PENCIL, StringKeys.studioQuickActionPost, "studio-quick-post"),
    ;

    /**
     * Only Video and Image return true, and quickRows uses this to decide which rows depend on the
     * capability feed state.
     */
    public val needsGeneration: Boolean get() = this == Video || this == Image
}
