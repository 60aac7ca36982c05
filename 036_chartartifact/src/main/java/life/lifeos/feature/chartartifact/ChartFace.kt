package life.lifeos.feature.chartartifact

import kotlin.math.abs

import life.lifeos.core.artifacts.ChartFigure
import life.lifeos.core.artifacts.ChartLine
import life.lifeos.core.artifacts.ChartMarks
import life.lifeos.core.contracts.ChartArtifact
import life.lifeos.core.contracts.ChartKind

/**
 * The usable face of a chart artifact. [of] keeps only a readable chart: one with a title, categories
 * and series, every series as wide as the categories with finite or missing values, and at least one
 * real value.
 */
data class ChartFace(
    val title: String,
    val kind: ChartKind,
    val categories: List<String>,
    val lines: List<ChartLine>,
    val source: String?,
    val unit: String?,
) {
    /**
     * Only Line and Bar kinds count as drawable.
     */
    val drawable: Boolean
        get() = kind == ChartKind.Line || kind == ChartKind.Bar

    /**
     * Every kind except Bar is given line marks.
     */
    val figure: ChartFigure
        get() = ChartFigure(if (kind == ChartKind.Bar) ChartMarks.Bars else ChartMarks.Lines, categories, lines, title)

    companion object {
        fun of(chart: ChartArtifact): ChartFace? {
            val lines = chart.series.map { ChartLine(it.name, it.values) }
            // NaN fails the comparison and infinities exceed Double.MAX_VALUE, so this check keeps
            // only finite values or nulls.
            val readable = chart.title.isNotBlank() &&
                chart.categories.isNotEmpty() &&
                lines.isNotEmpty() &&
                lines.all { it.values.size == chart.categories.size && it.values.all { value -> value == null || abs(value) <= Double.MAX_VALUE } } &&
                lines.any { line -> line.values.any { it != null } }
            if (!readable) return null
            // Blank source or unit becomes null. A readable face is still dropped when its figure
            // is not plottable.
            return ChartFace(
                title = chart.title,
                kind = chart.kind,
                categories = chart.categories,
                lines = lines,
                source = chart.source.takeIf { !it.isNullOrBlank() },
                unit = chart.unit.takeIf { !it.isNullOrBlank() },
            ).takeIf { it.figure.plottable }
        }
    }
}
