package life.lifeos.desktop.notify

/**
 * Renders a [ToastContent] as Windows toast XML.
 *
 * [escape] drops characters that are not legal in XML 1.0, escapes markup characters and
 * stops after [escape]'s limit of kept code points.
 */
object ToastXml {
    const val TITLE_LIMIT = 200
    const val TEXT_LIMIT = 1000

    fun render(content: ToastContent): String = buildString {
        // Links are escaped but never truncated, because Int.MAX_VALUE is never reached.
        append("<toast activationType=\"protocol\" launch=\"").append(escape(content.open.link, Int.MAX_VALUE)).append("\">")
        append("<visual><binding template=\"ToastGeneric\">")
        append("<text>").append(escape(content.title, TITLE_LIMIT)).append("</text>")
        append("<text>").append(escape(content.text, TEXT_LIMIT)).append("</text>")
        append("</binding></visual>")
        append("<actions>")
        // The open button always comes first. The read button is added only when present.
        listOfNotNull(content.open, content.read).forEach { button ->
            append(action(button))
        }
        append("</actions></toast>")
    }

    private fun action(button: ToastButton): String =
        "<action activationType=\"protocol\" content=\"${escape(button.label, TITLE_LIMIT)}\" " +
            "arguments=\"${escape(button.link, Int.MAX_VALUE)}\"/>"

    fun escape(text: String, limit: Int): String = buildString {
        var kept = 0
        // Work is done per code point, so a surrogate pair counts once. Lone surrogates fail
        // allowed and are dropped.
        text.codePoints().toArray().forEach { point ->
            if (!allowed(point)) return@forEach
            // Only kept code points count toward limit, and an escaped one counts once: with limit
            // 3, "a&bc" gives "a&amp;b".
            if (kept++ == limit) return@buildString
            when (point) {
                '<'.code -> append("&lt;")
                '>'.code -> append("&gt;")
                '&'.code -> append("&amp;")
                '"'.code -> append("&quot;")
                '\''.code -> append("&apos;")
                else -> appendCodePoint(point)
            }
        }
    }

    /** XML 1.0 Char: tab, LF, CR and the legal ranges, without surrogates and U+FFFE/U+FFFF. */
    private fun allowed(point: Int): Boolean =
        point == 0x9 || point == 0xA || point == 0xD ||
            point in 0x20..0xD7FF || point in 0xE000..0xFFFD || point in 0x10000..0x10FFFF
}
