package life.lifeos.core.artifacts

import java.net.URLDecoder

/**
 * Facts read from a website's HTML with plain pattern matching: the page's
 * title and the relative references it carries.
 */
object SiteDocument {

    /**
     * Every `href`/`src` the document carries, reduced to its last path
     * segment. Absolute, fragment-only and protocol-relative references are
     * skipped; each segment appears once, in document order.
     */
    fun references(html: String): List<String> {
        val out = mutableListOf<String>()
        for (match in referencePattern.findAll(html)) {
            // Only one of the three groups (double-quoted, single-quoted, unquoted) matches, so
            // the first non-empty one is the value; `href=""` leaves all empty and is skipped.
            val value = match.groupValues.drop(1).firstOrNull { it.isNotEmpty() } ?: continue
            val segment = relativeSegment(value) ?: continue
            // The first occurrence keeps its position, so a repeated segment never moves later in
            // the list.
            if (segment !in out) out.add(segment)
        }
        return out
    }

    /**
     * The decoded last path segment of a relative reference, or null when the
     * value is blank, a fragment, protocol-relative, carries a scheme, or ends
     * in no usable segment.
     */
    internal fun relativeSegment(value: String): String? {
        val target = value.trim()
        if (target.isEmpty()) return null
        if (target.startsWith("#")) return null
        // A protocol-relative URL (`//host/x`) is an absolute reference.
        if (target.startsWith("//")) return null
        // Any scheme makes the reference absolute.
        if (schemePattern.containsMatchIn(target)) return null
        // Query and fragment are cut first: `img/a.png?v=2#top` gives `img/a.png`, then `a.png`.
        val path = target.split('?', '#').first()
        // A trailing slash leaves an empty last segment: `docs/` gives "", which returns null.
        val segment = path.split('/').last()
        // `.` and `..` name directories, not a file.
        if (segment.isEmpty() || segment == "." || segment == "..") return null
        return segment.decoded().ifEmpty { null }
    }

    /** A URL-encoded name (`app%20v2.txt`) is returned decoded. */
    private fun String.decoded(): String = try {
        // A literal `+` stays a plus; only `%20` encodes the space.
        URLDecoder.decode(replace("+", "%2B"), Charsets.UTF_8.name())
    } catch (rejected: IllegalArgumentException) {
        // A malformed escape leaves the segment as written.
        this
    }

    /**
     * The page's own title with common entities replaced and whitespace
     * collapsed, or null when there is no title or it is blank.
     */
    fun title(html: String): String? {
        val raw = titlePattern.find(html)?.groupValues?.getOrNull(1) ?: return null
        var text = raw
        for ((ref, char) in entities) text = text.replace(ref, char)
        // Runs after entity replacement, so a `&nbsp;` collapses like other spaces: ` A&nbsp;\n B
        // ` gives `A B`.
        text = text.split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")
        return text.ifEmpty { null }
    }

    /** `href`/`src` attributes of elements that load or link to another resource. */
    private val referencePattern =
        Regex("""<(?:a|img|link|source|script|iframe|video|audio)\b[^>]*?\b(?:href|src)\s*=\s*(?:"([^"]*)"|'([^']*)'|([^\s>]+))""", RegexOption.IGNORE_CASE)

    /** The content of the first `<title>` element. */
    private val titlePattern =
        Regex("""<title\b[^>]*>([\s\S]*?)</title\s*>""", RegexOption.IGNORE_CASE)

    // Entities replaced in titles, applied in this order.
    private val entities = mapOf(
        "&amp;" to "&",
        "&lt;" to "<",
        "&gt;" to ">",
        "&quot;" to "\"",
        "&#39;" to "'",
        "&apos;" to "'",
        "&nbsp;" to " ",
    )

    /** A leading `scheme:`. */
    private val schemePattern = Regex("^[A-Za-z][A-Za-z0-9+.\\-]*:")
}
