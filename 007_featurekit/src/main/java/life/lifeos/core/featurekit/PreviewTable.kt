package life.lifeos.core.featurekit

/** Flattens a Markdown table to the text before it and its header cells, as plain text. */
object PreviewTable {
    /**
     * Matches a delimiter row such as "|:--|--:|"; the repeated group requires at least two
     * columns.
     */
    private val delimiter = Regex("""\|?[ \t]*:?-+:?[ \t]*(?:\|[ \t]*:?-+:?[ \t]*)+\|?""")

    fun flatten(text: String): String {
        val match = delimiter.find(text) ?: return text
        val columns = match.value.trim().trim('|').split('|').size
        val prefix = text.substring(0, match.range.first).trimEnd().removeSuffix("|")
        val cells = prefix.split('|')
        if (cells.size < columns) return text
        val header = cells.takeLast(columns).map(String::trim).filter(String::isNotEmpty)
        if (header.isEmpty()) return text
        // "Intro | A | B |" above a two-column delimiter gives lead "Intro", result "Intro A · B".
        val lead = cells.dropLast(columns).joinToString("|").trim()
        return listOf(lead, header.joinToString(" · ")).filter(String::isNotEmpty).joinToString(" ")
    }
}
