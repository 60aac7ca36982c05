package life.lifeos.feature.roomlist.list

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey

/** One row of the account menu. */
internal class MenuItemSpec(
    val title: StringKey,
    val testId: String,
    val icon: IconName,
    val run: () -> Unit,
) {
    /** Logout and delete entries are rendered as destructive. */
    val destructive: Boolean get() = icon == IconName.LOGOUT || icon == IconName.TRASH
}
