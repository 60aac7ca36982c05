package life.lifeos.core.artifacts

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp

import life.lifeos.core.designsystem.LocalGroundFill
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Radius
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.format.NumberText

/**
 * A chart field painted on plain [Canvas].  Line charts and bar charts share the plot, each
 * series in its own palette colour, with the measured value labels on the left and the
 * category labels below, where labels that would collide are skipped.  A partial window
 * dashes the newest segment of each line and draws its newest bars in the soft colour.
 */
@Composable
internal fun ChartPlot(figure: ChartFigure, height: Dp) {
    val measurer = rememberTextMeasurer()
    val label = textStyle(TextStyle.CaptionRegular).copy(color = Palette.inkMuted)
    val localizer = LocalLocalizer.current
    val numbers = remember(localizer) { NumberText(localizer) }
    // Keyed into the speech below, so turning partial on or off rebuilds the spoken value.
    val partial = if (figure.partial) pendingText(UiPendingStrings.chartPartial) else null
    val spoken = remember(figure, numbers, partial) {
        ChartSpeech.value(
            figure,
            numbers,
            partial,
        )
    }

    // Without a scale there is nothing worth drawing.
    val scale = remember(figure) { figure.scale() } ?: return
    val ticks = remember(scale, numbers, label, measurer) {
        scale.ticks.map {
            it to measurer.measure(numbers.of(it, scale.fractionDigits), label, softWrap = false, maxLines = 1)
        }
    }
    val categoryLabels = remember(figure.categories, label, measurer) {
        figure.categories.map { measurer.measure(it, label, softWrap = false, maxLines = 1) }
    }
    val ink = chartInk()
    val ring = LocalGroundFill.current.takeOrElse { Palette.surface }
    val density = LocalDensity.current
    // This uses the same step2 gap that drawValueAxis leaves between a label and the plot, so the
    // widest label ends flush at the gutter's left edge. maxOf throws on an empty list, so the
    // scale must give at least one tick.
    val gutter = with(density) { ticks.maxOf { it.second.size.width } + Spacing.step2.toPx() }
    // There must be at least one category, because maxOf throws on an empty list. The band is as
    // tall as the tallest label.
    val labelBand = with(density) { categoryLabels.maxOf { it.size.height }.toDp() }

    Column(
        modifier = Modifier.fillMaxWidth().testTag("chart-plot").semantics {
            contentDescription = figure.description
            stateDescription = spoken
        },
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        Canvas(modifier = Modifier.fillMaxWidth().height(height).testTag("chart-field")) {
            // Inset by half a label height so the outermost value labels fit.
            val topInset = ticks.first().second.size.height / 2f
            val area = PlotArea(gutter, topInset, size.width, size.height - topInset)

            drawValueAxis(
                area = area,
                labels = ticks.map { (value, text) -> area.y(scale, value) to text },
                grid = ink.grid,
            )
            val plot = Plot(figure, area, scale, ink, ring)
            // Any marks other than Bars are drawn as lines.
            if (figure.marks == ChartMarks.Bars) drawBars(plot) else drawLines(plot)
        }
        Canvas(modifier = Modifier.fillMaxWidth().height(labelBand).testTag("chart-axis")) {
            drawCategoryLabels(PlotArea(gutter, 0f, size.width, size.height), categoryLabels)
        }
    }
}

/** The series colours: [Palette.accent] first, then every other accent family, each with its
 *  soft fill. */
@Composable
internal fun chartInk(): ChartInk {
    val accent = Palette.accent
    // The accent families with their soft variants, minus the one equal to the accent, so a
    // chart never strokes the same colour twice.
    val spare = listOf(
        Palette.accentBlue to Palette.accentBlueSoft,
        Palette.accentOrange to Palette.accentOrangeSoft,
        Palette.accentGreen to Palette.accentGreenSoft,
        Palette.accentViolet to Palette.accentVioletSoft,
        Palette.accentPink to Palette.accentPinkSoft,
        Palette.accentTeal to Palette.accentTealSoft,
    ).filterNot { it.first == accent }
    // Strokes and fills keep the same order, so index i of each belongs to one family. If the
    // accent matches one family, that leaves six entries. If it matches none, there are seven and
    // no family is dropped.
    return ChartInk(
        series = listOf(accent) + spare.map { it.first },
        softs = listOf(Palette.accentSoft) + spare.map { it.second },
        grid = Palette.line,
    )
}

/** A grid line at each value tick, with its label right-aligned left of the plot. */
private fun DrawScope.drawValueAxis(
    area: PlotArea, labels: List<Pair<Float, TextLayoutResult>>, grid: Color,
) {
    val gutter = Spacing.step2.toPx()
    labels.forEach { (y, text) ->
        drawLine(grid, Offset(area.left, y), Offset(area.right, y), Spacing.hair.toPx())
        // The label is centred vertically on its grid line.
        drawText(text, topLeft = Offset(area.left - gutter - text.size.width, y - text.size.height / 2f))
    }
}

private fun DrawScope.drawLines(plot: Plot) {
    val stroke = Stroke(width = Spacing.section.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
    val dash = with(PathEffect) { dashPathEffect(floatArrayOf(Spacing.step1.toPx(), Spacing.step1.toPx())) }
    val dotRadius = (Spacing.section + Spacing.hair).toPx()
    val leaders = mutableListOf<Pair<Offset, Color>>()
    plot.figure.lines.forEachIndexed { series, line ->
        val ink = plot.ink.of(series)
        val values = line.values
        // Call this only for an index whose value is non-null, since the value is unwrapped with
        // !!.
        fun point(index: Int) = Offset(
            plot.area.center(index, values.size), plot.area.y(plot.scale, values[index]!!),
        )
        // A partial window draws its newest segment dashed.
        val leader = values.lastIndex
        // The dash needs both of the last two values; otherwise the line is drawn solid to the end
        // and nothing is dashed.
        val partialLeader = plot.figure.partial && leader > 0 &&
            values[leader] != null && values[leader - 1] != null
        val linePath = Path()
        var pen = false
        // When the last segment is dashed, the solid path stops one point early, so that segment
        // is never stroked both solid and dashed.
        for (index in 0..(if (partialLeader) leader - 1 else leader)) {
            if (values[index] == null) {
                pen = false
                continue
            }
            val point = point(index)
            if (pen) linePath.lineTo(point.x, point.y) else linePath.moveTo(point.x, point.y)
            pen = true
            // An isolated value makes no stroke, so it gets its own dot.
            if (ChartGeometry.isolated(values, index)) drawCircle(ink, dotRadius, point)
        }
        drawPath(linePath, ink, style = stroke)
        if (partialLeader) {
            drawLine(ink, point(leader - 1), point(leader), stroke.width, pathEffect = dash)
        }
        // Each line's last value gets a dot on a ring of the backdrop colour.
        ChartGeometry.lastValue(values)?.let { leaders += point(it) to ink }
    }
    val radius = Spacing.step1.toPx()
    // Leader dots are drawn after every series, so no later line can stroke across an earlier
    // line's dot.
    leaders.forEach { (point, ink) ->
        drawCircle(plot.ring, radius + stroke.width, point)
        drawCircle(ink, radius, point)
    }
}

private fun DrawScope.drawBars(plot: Plot) {
    val lines = plot.figure.lines
    val grouping = Spacing.section.toPx()
    val radius = Radius.sm.toPx()
    lines.forEachIndexed { series, line ->
        line.values.forEachIndexed { index, value ->
            if (value == null) return@forEachIndexed
            val rect = ChartGeometry.bar(
                plot.area, plot.scale,
                BarPlace(index, line.values.size, series, lines.size),
                value, grouping,
            )
            // A partial window draws its newest bar in the soft colour.
            val partialLeader = plot.figure.partial && index == line.values.lastIndex
            val color = if (partialLeader) plot.ink.soft(series) else plot.ink.of(series)
            // Only the end away from the baseline is rounded, never beyond what the bar allows.
            val corner = CornerRadius(
                minOf(radius, minOf((rect.right - rect.left) / 2f, rect.bottom - rect.top)),
            )
            // A zero value counts as upward, so its rounding goes on the top edge.
            val up = value >= 0.0
            val shape = RoundRect(
                rect.left, rect.top, rect.right, rect.bottom,
                topLeftCornerRadius = if (up) corner else CornerRadius.Zero,
                topRightCornerRadius = if (up) corner else CornerRadius.Zero,
                bottomRightCornerRadius = if (up) CornerRadius.Zero else corner,
                bottomLeftCornerRadius = if (up) CornerRadius.Zero else corner,
            )
            drawPath(Path().apply { addRoundRect(shape) }, color)
        }
    }
}

/** Category labels under the plot; labels that would collide are skipped. */
private fun DrawScope.drawCategoryLabels(area: PlotArea, labels: List<TextLayoutResult>) {
    val separation = Spacing.step1.toPx()
    // Each width includes the separation, so labels spaced one stride apart keep at least that
    // gap.
    val labelWidthMax = labels.maxOf { it.size.width.toFloat() } + separation
    val stride = ChartGeometry.labelStride(labels.size, labelWidthMax, area.width)
    val centers = labels.indices.map { area.center(it, labels.size) }
    val widths = labels.map { it.size.width.toFloat() }
    // Labels are kept within the whole canvas width, not just the plot, so an edge label may
    // extend into the gutter.
    ChartGeometry.categoryLabels(centers, widths, stride, size.width, separation)
        .forEach { (index, x) -> drawText(labels[index], topLeft = Offset(x, 0f)) }
}
