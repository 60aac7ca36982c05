/*
 * Turns plain notice text into titled sections, each holding a list of paragraphs. sections walks
 * the lines and starts a new section at every title line framed by two rules of twenty or more '='
 * characters. It hands each section's lines to paragraphs, which joins wrapped lines and keeps
 * deeply indented lines as separate headings.
 */
package life.lifeos.core.notices

internal object NoticeLayout {
    private val rule = Regex("^={20,}$")
    /**
     * A line indented by at least this many characters becomes a paragraph of its own instead of
     * being joined.
     */
    private const val HEADING_INDENT = 8

    fun sections(text: String): List<NoticeSection> {
        val raw = text.lines()
        val result = mutableListOf<NoticeSection>()
        var title: String? = null
        var lines = mutableListOf<String>()
        var i = 0
        while (i < raw.size) {
            // A section title is a non-blank line framed by two rule lines.
            val titled = rule.matches(raw[i]) &&
                    i + 2 < raw.size &&
                    rule.matches(raw[i + 2]) &&
                    raw[i + 1].isNotBlank()
            if (titled) {
                // Text before the first title goes into a section whose title is null; empty
                // sections are removed at the end.
                result += NoticeSection(title, paragraphs(lines))
                title = raw[i + 1].trim()
                lines = mutableListOf()
                // Skips the rule, title and closing rule together.
                i += 3
                continue
            }
            lines += raw[i]
            i += 1
        }
        result += NoticeSection(title, paragraphs(lines))
        return result.filter { it.paragraphs.isNotEmpty() }
    }

    fun paragraphs(lines: List<String>): List<String> {
        val result = mutableListOf<String>()
        val buffer = mutableListOf<String>()

        fun flush() {
            if (buffer.isNotEmpty()) {
                result += buffer.joinToString(" ") { it.trim() }
            }
            buffer.clear()
        }

        for (line in lines) {
            if (line.isBlank()) {
                flush()
                continue
            }
            // For example, "        MIT License" has 8 leading spaces, so it is trimmed and kept
            // as one entry.
            if (line.length - line.trimStart().length >= HEADING_INDENT) {
                flush()
                result += line.trim()
                continue
            }
            // A "- " or "* " item closes the previous paragraph, and its wrapped lines then join
            // onto it.
            if (line.trimStart().let { it.startsWith("- ") || it.startsWith("* ") }) flush()
            buffer += line
        }
        flush()
        return result
    }
}
