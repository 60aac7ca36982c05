package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

/** A quick icon action revealed on swipe or kept visible in accessibility mode. */
class RowIconAction(
    val icon: IconName,
    val label: String,
    val testId: String,
    val onClick: () -> Unit,
)
