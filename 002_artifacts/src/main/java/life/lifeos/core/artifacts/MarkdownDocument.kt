package life.lifeos.core.artifacts

/**
 * Parses the Markdown subset the Artifacts viewer renders.
 */
object MarkdownDocument {

    private val extensions = setOf("md", "markdown", "mdown", "mkd")

    /**
     * The blocks of [text] in document order, each with its inline spans.
     */
    fun parse(text: String): List<MarkdownBlock> =
        outline(text).flatMap { it.withSpans() }

    /**
     * The block outline for [text].
     */
    fun outline(text: String): List<MarkdownOutline> {
        // CRLF must be replaced before lone CR. The other order would turn each CRLF into two
        // newlines and add a blank line.
        val source = text.replace("\r\n", "\n").replace('\r', '\n')
        val lines = source.split('\n').map(::expandTabs)
        return MarkdownBlocks(0).parse(lines)
    }

    /** Expands each tab in the leading indent to four spaces. */
    private fun expandTabs(line: String): String {
        val indent = line.takeWhile { it == '\t' || it == ' ' }
        if (!indent.contains('\t')) return line
        // Each tab becomes four spaces wherever it sits, so " \t" becomes five spaces. Tabs after
        // the indent are kept.
        return indent.replace("\t", "    ") + line.substring(indent.length)
    }

    fun looksLikeMarkdown(name: String, mime: String): Boolean =
        ArtifactMime.canonical(mime) in setOf("text/markdown", "text/x-markdown") ||
            ArtifactFileKind.fileExtension(name) in extensions
}
