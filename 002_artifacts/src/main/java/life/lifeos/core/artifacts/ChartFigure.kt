package life.lifeos.core.artifacts

/**
 * One chart: its marks, categories, lines and a description of it.
 */
data class ChartFigure(
    val marks: ChartMarks,
    val categories: List<String>,
    val lines: List<ChartLine>,
    val description: String,
    val partial: Boolean = false,
) {
    /** The scale spanning every value of every line, or zero alone when there are none. */
    internal fun scale(): ChartScale? {
        // Nulls are gaps. With no values, both min and max are zero, so neither throws on an empty
        // list.
        val values = lines.flatMap { it.values }.filterNotNull().ifEmpty { listOf(0.0) }
        return ChartScale.of(values.min(), values.max())
    }

    /** Whether a scale can be made for the figure's values. */
    val plottable: Boolean get() = scale() != null
}
