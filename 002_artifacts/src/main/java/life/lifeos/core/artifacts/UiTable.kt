package life.lifeos.core.artifacts

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign

/**
 * A table ready to draw: header and row cells already as [AnnotatedString], with one alignment
 * per column.
 */
internal data class UiTable(
    val head: List<AnnotatedString>,
    val rows: List<List<AnnotatedString>>,
    val alignments: List<TextAlign>,
) {
    /**
     * A column beyond the align list, or with an unrecognised word, falls back to inference.
     */
    companion object {
        /**
         * Per-column alignment: the explicit `start`, `center` or `end` when given, otherwise
         * End for a column every non-blank cell of which reads as a number, and Start for
         * everything else.
         */
        fun alignments(count: Int, align: List<String>, rows: List<List<String>>): List<TextAlign> =
            List(count) { index ->
                when (align.getOrNull(index)) {
                    "start" -> TextAlign.Start
                    "end" -> TextAlign.End
                    "center" -> TextAlign.Center
                    else ->
                        if (numeric(rows.map { row -> row.getOrElse(index) { "" } })) TextAlign.End
                        else TextAlign.Start
                }
            }

        /**
         * A column is numeric when it has at least one non-blank cell and every non-blank cell,
         * trimmed, matches [NUMBER].
         */
        private fun numeric(cells: List<String>): Boolean {
            // Blank cells, including those missing from short rows, count neither way; an
            // all-blank column stays Start.
            val content = cells.filter { it.isNotBlank() }
            // matches is whole-string: "−1 234,5 ₽", "$12.50" and "45%" pass, while "12 items"
            // fails.
            return content.isNotEmpty() && content.all { NUMBER.matches(it.trim()) }
        }

        // An optionally signed number with an optional leading currency sign and an optional
        // trailing unit, percent or currency sign.
        private val NUMBER =
            Regex("""[\u2212+-]?[\u20bd$\u20ac\u00a3\u00a5]?\s?[\d\s\u00a0\u202f.,]*\d[\d\s\u00a0\u202f.,]*\s?""" +
                """(%|‰|°C?|₽|\$|€|£|¥|шт\.?|кг|г|км|м|ч|мин|сек|руб\.?|тыс\.?|млн|млрд|k|K|M)?""")
    }
}
