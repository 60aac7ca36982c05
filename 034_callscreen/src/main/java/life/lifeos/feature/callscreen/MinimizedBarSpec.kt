package life.lifeos.feature.callscreen

import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The data driving the minimized call bar's chrome. `endLabel` is required; `expandLabel`
 * defaults to the shared call-bar expand label, and `avatar` to initials.
 */
class MinimizedBarSpec(
    val title: String,
    val roomId: String,
    val endLabel: StringKey,
    val ids: MinimizedBarIds,
    val avatar: AvatarContent = AvatarContent.Initials(title, roomId),
    val expandLabel: StringKey =
        StringKeys.conversationCallExpand,
)
