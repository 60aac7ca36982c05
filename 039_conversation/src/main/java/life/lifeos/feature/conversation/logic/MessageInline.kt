package life.lifeos.feature.conversation.logic

/**
 * The inline markup: emphasis, monospace spans and links. One scanner, so no span can swallow another — a `*`
 * inside a link label stays text, and a delimiter fused to a word is none of the five forms.
 */
object MessageInline {

    /**
     * [text] as inline runs; mention links resolve against [stored]. Markup that starts inside a bare web address
     * is left to the link pass as text.
     */
    fun runs(text: String, stored: StoredMentions): List<MarkupRun> {
        // Address ranges come from the whole text, before any markup is taken out.
        val addresses = InlineLinks.webAddress.findAll(text).map { it.range }.toList()
        val runs = mutableListOf<MarkupRun>()
        var cursor = 0
        markup.findAll(text).forEach { match ->
            val start = match.range.first
            // A span starting inside an address, past its first character, is skipped without
            // moving cursor. It stays in the text the link pass sees, so underscores in a URL
            // never italicize.
            if (start < cursor || addresses.any { start > it.first && start <= it.last }) return@forEach
            // Plain gaps between spans still go through the link pass for bare addresses and
            // mentions.
            if (start > cursor) runs += InlineLinks.runs(text.substring(cursor, start), stored)
            runs += run(match, stored)
            cursor = match.range.last + 1
        }
        if (cursor < text.length) runs += InlineLinks.runs(text.substring(cursor), stored)
        return merged(runs)
    }

    /**
     * The five delimited forms. Nested emphasis recurses (`**`, `*`, `_` carry the inner content); a fence is content
     * to everything, so it is tried first; an emphasis span cannot open or close against a space (`* x *` stays
     * text), and an underscore never opens inside a word (`snake_case_name` is text).
     */
    private val markup = Regex(
        "```([\\s\\S]+?)```" +
            "|`([^`\\n]+)`" +
            "|\\[([^\\]\\n]+)\\]\\((https?://(?:[^\\s()]|\\([^\\s()]*\\))+)\\)" +
            "|\\*\\*([^*\\n]+)\\*\\*" +
            "|\\*([^*\\s](?:[^*\\n]*[^*\\s])?)\\*" +
            "|(?<![\\p{L}\\p{N}_])_([^_\\s](?:[^_\\n]*[^_\\s])?)_(?![\\p{L}\\p{N}_])",
    )

    private fun run(match: MatchResult, stored: StoredMentions): MarkupRun {
        val g = match.groups
        // Only a triple fence loses its surrounding line breaks. Spaces and single-backtick
        // content stay verbatim.
        val fence = g[1]?.value?.trim('\n', '\r') ?: g[2]?.value
        val label = g[3]?.value
        val target = g[4]?.value
        val bold = g[5]?.value
        val italic = g[6]?.value ?: g[7]?.value
        return when {
            fence != null -> MarkupRun.Code(fence)
            label != null && target != null ->
                if (InlineLinks.isWebAddress(target)) MarkupRun.Link(label, target) else MarkupRun.Text(match.value)
            // Bold and italic content is scanned again, so `**_x_**` nests. Each pass works on a
            // strictly shorter string.
            bold != null -> MarkupRun.Bold(runs(bold, stored))
            italic != null -> MarkupRun.Italic(runs(italic, stored))
            else -> MarkupRun.Text(match.value)
        }
    }

    /**
     * Empty text runs are dropped and neighbouring text runs joined, so plain text between styled
     * runs reaches the caller as one run.
     */
    private fun merged(runs: List<MarkupRun>): List<MarkupRun> {
        val out = mutableListOf<MarkupRun>()
        for (run in runs) {
            val last = out.lastOrNull()
            when {
                run is MarkupRun.Text && run.text.isEmpty() -> Unit
                run is MarkupRun.Text && last is MarkupRun.Text ->
                    out[out.lastIndex] = MarkupRun.Text(last.text + run.text)
                else -> out += run
            }
        }
        return out
    }
}
