package life.lifeos.feature.conversation.logic

/**
 * A message in a post channel, read as an entry: its first non-blank line is the
 * title and the rest is the text beneath it.
 *
 * A first line longer than [TITLE_LIMIT] is shortened, and the body then holds the
 * whole text.
 */
internal data class ChannelPost(
    /** The first line, or null when there is none to show. */
    val title: String?,
    /** The rest of the text, its whitespace collapsed into single spaces. */
    val lead: String,
    /** The text below the first line, or the whole text when the title was
     *  shortened; empty when there is nothing more. */
    val body: String,
) {
    val hasMore: Boolean get() = body.isNotEmpty()

    companion object {
        /** The longest first line shown whole as the title. */
        const val TITLE_LIMIT = 80

        /** Runs of whitespace. */
        private val whitespace = Regex("\\s+")

        fun of(text: String): ChannelPost {
            val lines = text.split("\n")
            // This is null when every line is blank, which leaves the title null and the lead and
            // body empty.
            val start = lines.indexOfFirst { it.isNotBlank() }.takeIf { it >= 0 }
            val statement = start?.let { lines[it].trim() }.orEmpty()
            val remainder = start?.let { lines.drop(it + 1).joinToString("\n").trim() }.orEmpty()

            // A long first line is cut and ends in an ellipsis.
            val shortened = statement.length > TITLE_LIMIT
            // This is only reached with more than TITLE_LIMIT characters, so cutAtCodePoint can
            // read index TITLE_LIMIT. An 81-character line becomes its first 80 characters,
            // trimmed, plus "…".
            val title = (if (shortened) statement.cutAtCodePoint().trim() + "…" else statement)
                .takeIf { it.isNotEmpty() }
            // Splitting an empty remainder yields one empty string, which the filter drops.
            val lead = whitespace.split(remainder, 0).filter(String::isNotEmpty).joinToString(" ")
            // When the title was cut, the body keeps the whole text.
            val body = if (shortened) text.trim() else remainder
            return ChannelPost(title, lead, body)
        }

        /**
         * The first [TITLE_LIMIT] characters, one fewer when the cut would split a
         * surrogate pair.
         */
        private fun String.cutAtCodePoint(): String =
            substring(0, if (Character.isLowSurrogate(get(TITLE_LIMIT)) &&
                Character.isHighSurrogate(get(TITLE_LIMIT - 1))
            ) TITLE_LIMIT - 1 else TITLE_LIMIT)
    }
}
