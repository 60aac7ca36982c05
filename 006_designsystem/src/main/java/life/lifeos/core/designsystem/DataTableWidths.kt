package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.text.TextStyle as UiTextStyle

/**
 * Measures each column's natural width: the widest of its header and the
 * cells of the first 50 rows, plus the column's cell inset and a step2 gap.
 *
 * Remembered per columns, rows, edge, density and the header and cell styles.
 */
@Composable
fun rememberNaturalWidths(columns: List<DataColumn>, rows: List<List<DataCell>>, edge: Dp): List<Dp> {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val headerStyle = textStyle(TextStyle.Heading)
    val bodyStyle = textStyle(tableCellStyle(CellTone.Plain))
    val statusStyle = textStyle(tableCellStyle(CellTone.Status))
    // Styles are keys, so a style change remeasures.
    return remember(columns, rows, edge, density, headerStyle, bodyStyle, statusStyle) {
        columns.mapIndexed { columnIndex, column ->
            val cells = rows.asSequence()
                .take(50)
                .mapNotNull { it.getOrNull(columnIndex) }
            // Plain cells use the body style; any other tone uses the status style.
            val widest = (cells.map {
                measurer.width(it.line, (if (it.tone == CellTone.Plain) bodyStyle else statusStyle).figured(column.figures))
            } + measurer.width(column.line, headerStyle)).max()
            // E.g. 120 px at density 2 is 60 dp, before the inset and step2 are added.
            with(density) { widest.toDp() } + tableCellInset(columnIndex, edge) + Spacing.step2
        }
    }
}

/** Single-line, unwrapped width of [text] in pixels. */
private fun TextMeasurer.width(text: AnnotatedString, style: UiTextStyle) =
    measure(text, style, softWrap = false, maxLines = 1).size.width
