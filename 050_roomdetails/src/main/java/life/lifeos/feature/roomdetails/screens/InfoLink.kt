/*
 * Data for one info link row: icon, title, target details section, test tag and an optional hint.
 */
package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.navigation.RoomDetailsSection

internal class InfoLink(
    val icon: IconName,
    val title: String,
    val section: RoomDetailsSection,
    val testId: String,
    val hint: String? = null,
)
