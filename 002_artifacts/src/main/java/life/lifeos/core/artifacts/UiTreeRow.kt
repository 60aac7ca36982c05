package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Dp

/**
 * The composable over [UiRowPolicy]: lays out [content] as a row measured by the policy built
 * from [cells], [gap] and [align].
 */
@Composable
fun UiTreeRow(
    cells: List<UiRowCell>,
    gap: Dp,
    align: Alignment.Vertical,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // Keying on cells, gap and align reuses the same policy across recompositions. A new policy,
    // and so a fresh measure, is built only when one of them changes.
    val policy = remember(cells, gap, align) { UiRowPolicy(cells, gap, align) }
    Layout(content = content, modifier = modifier, measurePolicy = policy)
}
