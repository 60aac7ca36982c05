package life.lifeos.feature.conversation.logic

/**
 * Цитата в тексте сообщения: автор, необязательный путь источника, строки цитаты
 * и текст, который идёт после неё.
 */
data class QuotedText(
    val author: String,
    val sourcePath: String?,
    val lines: List<String>,
    val tail: String,
) {
    companion object {
        val sourcePrefix = "Цитата · "
        val sourceLinePrefix = "Источник: "

        // Шапка цитаты вида «> Имя:».
        private val HEADER = Regex("""^(>\s?)(.+):$""")
        private val QUOTED_LINE = Regex("""^(?:> ?)+(.*)$""")
        private val MARKER = Regex("""^(?:> ?)+""")

        /** Шапка «> автор:», каждая строка текста с «> », затем пустая строка под ответ. */
        fun compose(author: String, text: String): String {
            // Trailing spaces and tabs are trimmed after the marker, so an empty line becomes ">"
            // rather than "> ". For example, "a\n\nb" gives "> a\n>\n> b".
            val quoted = text.split("\n").map { "> $it".trimEnd(' ', '\t') }.joinToString("\n")
            return "> $author:\n$quoted\n\n"
        }

        /**
         * Достаёт цитату с её источником, с любым числом вложенных уровней.
         */
        fun parse(text: String): QuotedText? {
            val lines = text.split("\n")
            // split always returns at least one element, so first() works even on empty text.
            val header = lines.first()
            val author = when {
                // A header with sourcePrefix takes the rest of the line as the author, with no
                // trailing colon needed.
                header.startsWith(sourcePrefix) -> header.drop(sourcePrefix.length)
                else -> HEADER.find(header)?.groupValues?.get(2).orEmpty()
            }
            if (author.isBlank()) return null
            val source = lines.getOrNull(1)?.takeIf { it.startsWith(sourceLinePrefix) }
            val bodyStart = if (source == null) 1 else 2
            var bodyEnd = bodyStart
            // The body is the unbroken run of lines starting with ">". The first line without it
            // ends the quote.
            while (bodyEnd < lines.size && QUOTED_LINE.containsMatchIn(lines[bodyEnd])) bodyEnd++
            val body = lines.subList(bodyStart.coerceAtMost(lines.size), bodyEnd)
                .map { line -> MARKER.find(line)?.let { line.substring(it.range.last + 1) } ?: line }
            // An empty body also returns null, since all() is true for an empty list.
            if (body.all { it.isBlank() }) return null
            // Leading blank lines between the quote and the reply are dropped.
            val tail = lines.drop(bodyEnd).joinToString("\n").trimStart('\n')
            return QuotedText(
                author,
                source?.let { ChatPath.canonicalPath(it.drop(sourceLinePrefix.length)) },
                body,
                tail,
            )
        }
    }
}
