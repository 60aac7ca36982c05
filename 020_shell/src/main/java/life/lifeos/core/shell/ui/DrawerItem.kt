package life.lifeos.core.shell.ui

import life.lifeos.core.designsystem.NavigationStatus
import life.lifeos.core.designsystem.icons.IconName

/** Navigation data the chrome needs. */
data class DrawerItem(
    val icon: IconName,
    val title: String,
    val selected: Boolean,
    val testId: String,
    val soon: Boolean = false,
    val status: NavigationStatus = NavigationStatus(),
)
