/*
 * Bundles an icon, label, test id and click callback for one sheet tool.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import life.lifeos.core.designsystem.icons.IconName

/**
 * As a plain class, two instances compare equal only when identical.
 */
@Immutable
class SheetTool(
    val icon: IconName,
    val label: String,
    val testId: String,
    val onClick: () -> Unit,
)
