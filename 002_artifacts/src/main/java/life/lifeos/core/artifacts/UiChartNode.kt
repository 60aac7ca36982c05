package life.lifeos.core.artifacts

import kotlin.math.abs
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import life.lifeos.core.contracts.UiNode

/**
 * Validation boundary for the `chart` primitive. A node that does not describe a plottable figure
 * admits to no [ChartFigure].
 */
object UiChartNode {
    /** Most series a chart may carry. */
    const val MAX_SERIES = 32
    /** Most points a series may carry. */
    const val MAX_CATEGORIES = 1000

    /**
     * Null unless kind is line or bar, there are 1 to 1000 string categories and 1 to 32 series,
     * and every series has one value per category.
     */
    fun figure(node: UiNode): ChartFigure? {
        val marks = when (node.string("kind")) {
            "line" -> ChartMarks.Lines
            "bar" -> ChartMarks.Bars
            else -> return null
        }
        val categories = (node.props["categories"] as? JsonArray)
            ?.takeIf { it.size in 1..MAX_CATEGORIES } ?: return null
        val series = (node.props["series"] as? JsonArray)?.takeIf { it.size in 1..MAX_SERIES } ?: return null

        // The return inside map leaves figure itself, so one bad category or series discards the
        // whole chart.
        val names = categories.map { it.word() ?: return null }
        val lines = series.map { it.line(names.size) ?: return null }
        val figure = ChartFigure(marks, names, lines, description(node, lines), node.props["partial"].flag())
        return figure.takeIf(ChartFigure::plottable)
    }

    private fun JsonElement.line(expected: Int): ChartLine? {
        val line = this as? JsonObject ?: return null
        val name = line["name"].word() ?: return null
        val values = (line["values"] as? JsonArray)?.takeIf { it.size == expected } ?: return null
        // A JSON null is kept as a gap at that category; any other non-number rejects the series.
        return ChartLine(name, values.map { if (it is JsonNull) null else it.figure() ?: return null })
    }

    // A `partial` that arrives as the string "true" does not count: only a JSON boolean true marks
    // the figure as partial.
    private fun JsonElement?.flag(): Boolean {
        val literal = this as? JsonPrimitive ?: return false
        return !literal.isString && literal.booleanOrNull == true
    }

    /** The spoken description: the label, or the series names, followed by the unit in parentheses. */
    private fun description(node: UiNode, lines: List<ChartLine>): String {
        // With no label, series "Rest" and "Walk" and unit "h", this reads "Rest, Walk (h)".
        val title = node.string("label") ?: lines.joinToString(", ") { it.name }
        val unit = node.string("unit")
        return if (unit != null) "$title ($unit)" else title
    }

    private fun JsonElement?.word(): String? = (this as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.content

    // A finite number literal; quoted numbers, NaN and infinities are rejected.
    private fun JsonElement.figure(): Double? =
        (this as? JsonPrimitive)?.takeUnless(JsonPrimitive::isString)?.doubleOrNull?.takeIf { abs(it) <= Double.MAX_VALUE }
}
