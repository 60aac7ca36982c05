/*
 * Immutable description of one call button: its icon, caption, colour tone and test identifier.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

@Immutable
data class CallButtonItem(
    val icon: IconName,
    val label: String,
    val tone: CallButtonTone,
    val testId: String,
)
