package life.lifeos.feature.conversation.logic

import life.lifeos.core.artifacts.TextFormat
import life.lifeos.core.artifacts.TextPages

/**
 * A long message, shown by its beginning, so a message is shortened with the same cut wherever it is printed.
 */
data class MessageExcerpt(
    val text: String,
    /** Whether there is more than is shown (the message continues). */
    val cut: Boolean,
) {
    companion object {
        /** Beyond this many lines the message is cut. */
        const val MAX_LINES = 24

        /** Beyond this many characters the message is cut. */
        const val MAX_CHARS = 2_000

        fun of(text: String): MessageExcerpt {
            // Only leading line breaks are dropped, so an indented first line keeps its indent.
            // Trailing whitespace of any kind goes.
            val body = text.trimEnd().trimStart('\n', '\r')
            val lineEnd = lineLimit(body)
            // An uncut message keeps its original text, untrimmed.
            if (lineEnd >= body.length && body.length <= MAX_CHARS) return MessageExcerpt(text, cut = false)
            // Whichever limit is hit first wins. With thirty lines of ten characters, the 24th
            // break sits at 263, so head cuts there, well under 2,000.
            return MessageExcerpt(head(body, minOf(lineEnd, MAX_CHARS)).trimEnd(), cut = true)
        }

        /**
         * Every page of [text] as plain text. Bounded to just over 256 KiB so one body cannot pin the heap.
         */
        fun fullPages(text: String): TextPages {
            val budget = 256 * 1024
            // Taking one character past the budget before encoding bounds the work. Any longer
            // text then reaches TextPages as exactly 262,145 bytes.
            val bytes = text.take(budget + 1).encodeToByteArray()
            return TextPages.of(bytes.copyOf(minOf(bytes.size, budget + 1)), TextFormat.Plain)
        }

        /** The offset of the [MAX_LINES]th line break — `text.length` when there are no more lines. */
        private fun lineLimit(text: String): Int {
            var from = 0
            repeat(MAX_LINES) {
                val next = text.indexOf('\n', from)
                // With fewer than MAX_LINES breaks, the line limit does not apply.
                if (next < 0) return text.length
                from = next + 1
            }
            // from is one past the break, so this returns the break itself, and the excerpt keeps
            // exactly MAX_LINES lines.
            return from - 1
        }

        /**
         * The longest breakable prefix, never cutting into the first half — a wall of words must not collapse to
         * nothing — and never splitting a surrogate pair.
         */
        private fun head(text: String, end: Int): String {
            // end always lies inside text here. A cut landing on whitespace, as the line limit
            // always does, needs no search.
            if (text[end].isWhitespace()) return text.substring(0, end)
            val piece = text.substring(0, end)
            val half = end / 2
            // A line break in the second half is preferred over a later space. With end at 2,000,
            // half is 1,000, so a break at 1,200 keeps 1,200 characters.
            val breakable = piece.lastIndexOf('\n').takeIf { it >= half }
                ?: piece.indexOfLast { it.isWhitespace() }.takeIf { it >= half }
            if (breakable != null) return piece.substring(0, breakable)
            // When no break is found, this is a hard cut that drops a lone high surrogate so an
            // emoji is not split.
            return if (piece.last().isHighSurrogate()) piece.dropLast(1) else piece
        }
    }
}
