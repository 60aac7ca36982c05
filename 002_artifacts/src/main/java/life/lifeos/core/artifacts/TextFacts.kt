package life.lifeos.core.artifacts

import java.io.Reader

/**
 * Cheap facts about a text stream — streamed, so memory stays flat no
 * matter the file size.
 */
object TextFacts {
    /** Lines in a stream: "a\nb\n" and "a\nb" are both two, "" is one —
     *  counted without holding the text. */
    fun lines(reader: Reader): Int {
        var breaks = 0
        var endsWithBreak = false
        var pendingCarriage = false
        // A "\r\n" pair counts as one break: the '\n' right after '\r' is skipped.
        reader.forEachTextChar { c ->
            if (c == '\r' || (c == '\n' && !pendingCarriage)) breaks++
            pendingCarriage = c == '\r'
            endsWithBreak = c == '\n' || c == '\r'
        }
        // A closing break starts no new line. "a\nb\n" has 2 breaks, giving 2 + 1 - 1 = 2.
        return breaks + 1 - if (endsWithBreak) 1 else 0
    }

    /** The shape of delimited text, read from the stream. */
    fun table(reader: Reader, delimiter: Char): TableShape =
        TableText.read(reader, delimiter, 0).shape
}
