package life.lifeos.core.designsystem

/**
 * Splits [source] into plain text and inline links of the form
 * `[label](url)` with a non-blank label and an `https://` URL carrying a
 * host.
 *
 * Deliberately a link *subset*, not a markdown parser: only the all-in-one
 * form is matched, so ordinary bracket/paren prose renders verbatim.
 */
fun parseInlineLinks(source: String): List<InlinePart> {
    val parts = mutableListOf<InlinePart>()
    val plain = StringBuilder()
    var cursor = 0
    while (cursor < source.length) {
        val char = source[cursor]
        // A `[` that starts no valid link is kept as plain text and scanning resumes at the next
        // char.
        val link = if (char == '[') linkAt(source, cursor) else null
        if (link == null) {
            plain.append(char)
            cursor += 1
        } else {
            when {
                // Only https targets render as links; any other scheme
                // (javascript:, intent:, content:) is degraded to its plain label.
                !isHttps(link.url) -> plain.append(link.label)
                else -> {
                    // Flushes pending text first so parts keep source order; neighbouring text
                    // always merges into one Text.
                    flushTo(plain, parts)
                    parts += InlinePart.Link(label = link.label, url = link.url)
                }
            }
            // Skips the whole match even when the link is degraded, so its label is never scanned
            // again as a possible link.
            cursor = link.end
        }
    }
    flushTo(plain, parts)
    return parts
}

/**
 * Mirrors what the parser renders: a link contributes only its label, and
 * text parts are joined as they are.
 */
fun List<InlinePart>.plainText(): String = joinToString(separator = "") { part ->
    when (part) {
        is InlinePart.Text -> part.text
        is InlinePart.Link -> part.label
    }
}

private fun flushTo(
    plain: StringBuilder,
    parts: MutableList<InlinePart>,
) {
    // Keeps empty Text parts out; an empty source yields an empty list.
    if (plain.isEmpty()) return
    parts += InlinePart.Text(plain.toString())
    plain.clear()
}

private const val HTTPS = "https://"

/** A link needs something after the scheme (`https://x`), not the bare prefix. */
private fun isHttps(url: String): Boolean = url.startsWith(HTTPS) && url.length > HTTPS.length

private fun linkAt(source: String, open: Int): LinkMatch? {
    val labelEnd = source.indexOf(']', startIndex = open + 1).let { if (it < 0) return null else it }
    if (source.getOrNull(labelEnd + 1) != '(') return null
    val urlEnd = source.indexOf(')', startIndex = labelEnd + 2).let { if (it < 0) return null else it }
    val label = source.substring(open + 1, labelEnd)
    val url = source.substring(labelEnd + 2, urlEnd)
    // A `[` or a newline inside the label, or a `(` or whitespace inside the
    // url, means the brackets and parens are not a single inline link, so bail.
    if (label.isBlank() || label.any { it == '[' || it == '\n' } || url.isEmpty() || url.any { it == '(' || it.isWhitespace() }) {
        return null
    }
    return LinkMatch(label, url, end = urlEnd + 1)
}
