package life.lifeos.core.artifacts

import life.lifeos.core.format.NumberText

/**
 * The text a chart is shown and read as. Up to [EVERY_VALUE_UP_TO] categories every value of a
 * line is listed; past that a line reads as the range of its values and its last [LAST_VALUES]
 * points. Numbers go through [NumberText], and a missing value reads as "—".
 */
internal object ChartSpeech {

    private const val GAP = "—"
    const val LAST_VALUES = 3
    private const val DIGITS = 3

    /**
     * One text line per chart line. A partial figure gets [partial] appended, when one is given.
     */
    fun value(figure: ChartFigure, numbers: NumberText, partial: String?): String {
        val body = figure.lines.joinToString("\n") { line(it, figure.categories, numbers) }
        // The partial text is added only when the figure is partial and a text is given.
        return if (figure.partial && partial != null) "$body\n$partial" else body
    }

    private fun line(line: ChartLine, categories: List<String>, numbers: NumberText): String {
        // zip stops at the shorter list, so categories without a value and values without a
        // category are both left out.
        val pairs = categories.zip(line.values) { label, value ->
            "$label ${value?.let { numbers.trimmed(it, DIGITS) } ?: GAP}"
        }
        // Up to 24 categories, every label and value pair is listed, gaps included.
        if (categories.size <= ChartSpeech.EVERY_VALUE_UP_TO) return "${line.name}: ${pairs.joinToString("; ")}"
        val present = line.values.filterNotNull()
        // A line without a single known value has no range to read.
        val low = present.minOrNull() ?: return "${line.name}: $GAP"
        // Example: known values 2, 7 and 9 read as "2–9", whatever their order in the line.
        val range = "${numbers.trimmed(low, DIGITS)}–${numbers.trimmed(present.max(), DIGITS)}"
        // The last three pairs can include gaps, even though gaps are left out of the range.
        val tail = pairs.takeLast(LAST_VALUES).joinToString("; ")
        return "${line.name}: $range; … $tail"
    }

    const val EVERY_VALUE_UP_TO = 24
}
