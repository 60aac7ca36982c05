/*
 * Immutable data for one permission row. The sub text is optional, and enabled defaults to true.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

@Immutable
data class PermissionRowContent(
    val icon: IconName,
    val title: String,
    val sub: String? = null,
    val enabled: Boolean = true,
)
