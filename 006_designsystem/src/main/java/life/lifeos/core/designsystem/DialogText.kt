package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/** Text content for dialogs. */
@Immutable
data class DialogText(
    val title: String? = null,
    val message: String? = null,
    val paneTitle: String? = null,
    val messageLinks: Boolean = false,
    val error: String? = null,
    val emphasis: String? = null,
)
