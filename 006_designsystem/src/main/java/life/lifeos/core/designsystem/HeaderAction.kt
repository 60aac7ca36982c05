package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

/**
 * An action shown in a header, with a title, a test id, an optional icon and a click handler.
 */
class HeaderAction(
    val title: String,
    val testId: String,
    val icon: IconName? = null,
    val onClick: () -> Unit,
)
