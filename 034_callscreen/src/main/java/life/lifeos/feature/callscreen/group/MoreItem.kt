package life.lifeos.feature.callscreen.group

import life.lifeos.core.designsystem.icons.IconName

/** One row of the More overflow sheet. */
internal class MoreItem(
    val title: String,
    val testId: String,
    val icon: IconName,
    val destructive: Boolean = false,
    val onClick: () -> Unit,
)
