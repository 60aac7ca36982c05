/*
 * Holds one navigation entry's icon, title and flags, with an optional fold and an empty status by
 * default.
 */
package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

class NavigationItemContent(
    val icon: IconName,
    val title: String,
    val selected: Boolean = false,
    val soon: Boolean = false,
    val fold: SectionFold? = null,
    val status: NavigationStatus = NavigationStatus(),
)
