/*
 * Lays children out in rows through Compose's FlowRow, starting a new row when the current one has
 * no room, with Spacing.step2 as the default gap.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun FlowLayout(
    modifier: Modifier = Modifier,
    spacing: Dp = Spacing.step2,
    content: @Composable FlowRowScope.() -> Unit,
) {
    // The single spacing value feeds both arrangements, so the gap between items in a row always
    // equals the gap between rows.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalArrangement = Arrangement.spacedBy(spacing),
        content = content,
    )
}
