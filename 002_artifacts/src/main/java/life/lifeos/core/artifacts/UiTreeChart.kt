package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle

/**
 * ChartView: a minimal header (optional label and unit) around the full chart
 * figure, with a legend when the figure has more than one line. Renders
 * nothing when the node yields no figure.
 */
@Composable
internal fun ChartView(node: UiNode, modifier: Modifier) {
    // Returning before the Column means a node with no figure emits no layout at all, not even the
    // test tag. The figure is recomputed only when the node changes.
    val figure = remember(node) { UiChartNode.figure(node) } ?: return
    // A blank label or unit counts as absent, so whitespace alone never creates an empty header.
    val label = remember(node) { node.string("label")?.ifBlank { null } }
    val unit = remember(node) { node.string("unit")?.ifBlank { null } }
    Column(
        modifier = modifier
            .testTag("ui-tree-chart")
            .defaultMinSize(minWidth = Metrics.imageSetSingleWidth)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        horizontalAlignment = Alignment.Start,
    ) {
        // Chart header rhythm: the chart's own title-to-plot gap uses the
        // section spacing.
        if (label != null || unit != null) {
            Column(
                modifier = Modifier.testTag("chart-header"),
                verticalArrangement = Arrangement.spacedBy(Spacing.section),
                horizontalAlignment = Alignment.Start,
            ) {
                if (label != null) LifeOSText(label, TextStyle.LabelL)
                if (unit != null) LifeOSText(unit, TextStyle.CaptionRegular, color = Palette.inkMuted)
            }
        }
        // With zero or one line no legend is drawn; it appears only from two lines upward.
        if (figure.lines.size > 1) ChartLegend(figure.lines)
        ChartPlot(figure, Metrics.chartHeight)
    }
}
