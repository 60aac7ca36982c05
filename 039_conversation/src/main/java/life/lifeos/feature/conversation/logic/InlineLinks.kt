/*
 * Splits message text into MarkupRun lists in three nested passes. Web addresses are found first,
 * then the sender's stored mention pattern is applied to the text between them, then @handles to
 * whatever remains. One generic split walks regex matches and hands matched pieces and the gaps
 * between them to separate callbacks. Address candidates are trimmed of trailing punctuation and
 * unbalanced closers, then checked by parsing with java.net.URI after escaping characters it
 * rejects. A candidate that fails the check stays as plain text.
 */
package life.lifeos.feature.conversation.logic

import java.net.URI
import java.net.URISyntaxException

/**
 * Finds web addresses, stored mentions and handles in message text — patterns only.
 */
public object InlineLinks {
    /**
     * The match is greedy up to whitespace or '<', so trailing punctuation is included here and
     * trimmed later by linkEnd.
     */
    public val webAddress: Regex = Regex("""https?://[^\s<]+""", RegexOption.IGNORE_CASE)

    /**
     * Takes 3 to 32 ASCII word characters after @. The lookbehind rejects an @ preceded by a
     * letter, digit, underscore, @ or slash, and the lookahead rejects names that run on further.
     */
    private val handle: Regex =
        Regex("""(?<![\p{L}\p{N}_@/])@([A-Za-z0-9_]{3,32})(?![\p{L}\p{N}_])""")

    /** Punctuation that ends a sentence rather than an address. */
    private val trailing: Set<Char> = ".,!?;:'\"，。！？；：”’»".toSet()

    /**
     * Maps each closer to its opener so linkEnd can compare their counts.
     */
    private val pairs: Map<Char, Char> = mapOf(')' to '(', ']' to '[', '}' to '{')

    /**
     * Splits [text] into runs: web addresses become links, the rest is split by the sender's
     * [stored] mentions and then by handles.
     */
    public fun runs(text: String, stored: StoredMentions): List<MarkupRun> =
        split(text, webAddress, ::linked) { storedRuns(it, stored) }

    /**
     * The prefix of [candidate] left after trailing punctuation and unmatched closers are cut
     * off, if that prefix is a web address.
     */
    public fun safeAddress(candidate: String): String? {
        // For a candidate ending in "(b)).", the period and one unmatched ')' are cut, keeping
        // "(b)".
        val address = candidate.take(linkEnd(candidate))
        return address.takeIf(::isWebAddress)
    }

    /** Whether [address] parses as an http or https URI with a host or authority. */
    public fun isWebAddress(address: String): Boolean {
        // A URISyntaxException means the candidate is not an address.
        val uri = try {
            URI(escapedTail(address))
        } catch (e: URISyntaxException) {
            return false
        }
        val scheme = uri.scheme?.lowercase()
        // Falls back to the raw authority when URI cannot split out a host, as with underscores in
        // the name.
        val host = uri.host ?: uri.rawAuthority
        return (scheme == "http" || scheme == "https") &&
            !host.isNullOrEmpty()
    }

    /**
     * [address] with unwise characters and stray `%` percent-encoded after the authority, so
     * [URI] can parse it.
     */
    private fun escapedTail(address: String): String {
        // Only the tail from the first '/', '?' or '#' after the scheme separator is escaped.
        // Without a separator or a tail, the address is returned unchanged.
        val authorityAt = address.indexOf("://")
        if (authorityAt < 0) return address
        val tailAt = address.indexOfAny(charArrayOf('/', '?', '#'), authorityAt + 3)
        if (tailAt < 0) return address
        val tail = StringBuilder(address.length)
        var i = tailAt
        while (i < address.length) {
            val c = address[i]
            when {
                // Every unwise character is ASCII, so two uppercase hex digits after '%' encode it
                // fully.
                c in unwise -> tail.append('%').append("%02X".format(c.code))
                // A '%' already followed by two hex digits is kept as an escape; any other '%'
                // becomes "%25".
                c == '%' && !hasEscapeAt(address, i) -> tail.append("%25")
                else -> tail.append(c)
            }
            i++
        }
        return address.substring(0, tailAt) + tail
    }

    private fun hasEscapeAt(s: String, index: Int): Boolean =
        index + 2 < s.length && isHexDigit(s[index + 1]) && isHexDigit(s[index + 2])

    private fun isHexDigit(c: Char): Boolean =
        (c in '0'..'9') || (c in 'a'..'f') || (c in 'A'..'F')

    private val unwise: Set<Char> = "|{}^\"\\`[]<>".toSet()

    private fun linked(candidate: String): List<MarkupRun> {
        // A candidate with no valid address prefix stays as one text run.
        val address = safeAddress(candidate) ?: return listOf(MarkupRun.Text(candidate))
        // The trimmed punctuation follows the link as its own text run.
        val after = candidate.drop(address.length)
        val link = MarkupRun.Link(address, address)
        return if (after.isEmpty()) listOf(link) else listOf(link, MarkupRun.Text(after))
    }

    private fun storedRuns(text: String, stored: StoredMentions): List<MarkupRun> {
        // Without a stored pattern, gaps go straight to handle detection.
        val pattern = stored.pattern() ?: return handleRuns(text)
        return split(text, pattern, { listOf(MarkupRun.Mention(it)) }, ::handleRuns)
    }

    private fun handleRuns(text: String): List<MarkupRun> {
        val runs = ArrayList<MarkupRun>()
        var cursor = 0
        for (match in handle.findAll(text)) {
            if (match.range.first > cursor) {
                runs += MarkupRun.Text(text.substring(cursor, match.range.first))
            }
            runs += MarkupRun.Handle(match.groupValues[1])
            // range.last is inclusive, hence the +1.
            cursor = match.range.last + 1
        }
        if (cursor < text.length) runs += MarkupRun.Text(text.substring(cursor))
        return runs
    }

    /**
     * Gaps before, between and after matches go to rest, and empty gaps are skipped, so empty text
     * yields no runs.
     */
    private fun split(
        text: String,
        pattern: Regex,
        matched: (String) -> List<MarkupRun>,
        rest: (String) -> List<MarkupRun>,
    ): List<MarkupRun> {
        val runs = ArrayList<MarkupRun>()
        var cursor = 0
        for (match in pattern.findAll(text)) {
            if (match.range.first > cursor) {
                runs += rest(text.substring(cursor, match.range.first))
            }
            runs += matched(match.value)
            cursor = match.range.last + 1
        }
        if (cursor < text.length) runs += rest(text.substring(cursor))
        return runs
    }

    /**
     * Where [candidate] ends as an address: trailing punctuation and unmatched closers fall away
     * from the end.
     */
    private fun linkEnd(candidate: String): Int {
        var current = candidate
        // Counts are taken over the whole remaining string. For "a(b))", two closers against one
        // opener make the last ')' stray, so it is dropped. "a(b)" then balances and the loop
        // stops.
        while (current.isNotEmpty()) {
            val last = current.last()
            val pair = pairs[last]
            // A closer is stray when there are more of them than openers.
            val stray = pair != null &&
                current.count { it == last } > current.count { it == pair }
            if (last !in trailing && !stray) break
            current = current.dropLast(1)
        }
        return current.length
    }
}
