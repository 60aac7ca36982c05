package life.lifeos.core.designsystem

import androidx.compose.runtime.internal.StabilityInferred
import life.lifeos.core.designsystem.icons.IconName

/**
 * One task progress item: its icon, title, status text and whether it is finished.
 */
@StabilityInferred(parameters = 1)
class TaskProgressContent(
    val icon: IconName,
    val title: String,
    val status: String,
    val finished: Boolean,
)
