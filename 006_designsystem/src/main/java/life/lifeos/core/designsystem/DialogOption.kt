package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

/** Checkable option shown in a dialog. [testId] is the test tag of the option. */
@Immutable
data class DialogOption(
    val title: String,
    val checked: Boolean,
    val testId: String,
    val onCheckedChange: (Boolean) -> Unit,
    val icon: IconName? = null,
)
