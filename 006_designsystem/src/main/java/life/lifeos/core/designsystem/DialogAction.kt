package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

/** One action rendered by a dialog. */
@Immutable data class DialogAction(
    val title: String,
    val testId: String,
    val onClick: () -> Unit,
    val destructive: Boolean = false,
    val icon: IconName? = null,
    val busy: Boolean = false,
)
