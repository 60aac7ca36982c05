/*
 * Parses delimited text one character at a time into a header and data rows. Fields may be quoted,
 * where a doubled quote is a literal quote. The first non-empty record becomes the header. After
 * that, at most `keep` rows are stored, but every record is still counted for the shape. Cells are
 * cut to `MAX_CELL_CHARS`.
 */
package life.lifeos.core.artifacts

import java.io.Reader
import kotlin.math.max

object TableText {
    const val MAX_ROWS = 5_000
    const val MAX_CELL_CHARS = 1_000
    private const val QUOTE = '"'

    fun read(reader: Reader, delimiter: Char, keep: Int = MAX_ROWS): TextTable {
        val parser = RecordParser(delimiter, keep)
        val buffer = CharArray(DEFAULT_BUFFER_SIZE)
        var first = true
        while (true) {
            val count = reader.read(buffer)
            if (count < 0) break
            for (index in 0 until count) {
                val char = buffer[index]
                // Skips a leading byte-order mark.
                if (!first || char != '\uFEFF') parser.take(char)
                first = false
            }
        }
        // Flushes a final record that has no trailing newline.
        parser.endRecord()
        // The row count includes records dropped past `keep`, and `max` keeps it at 0 when there
        // is no input.
        return TextTable(parser.header, parser.rows, TableShape(max(0, parser.records - 1), parser.header.size))
    }

    private class RecordParser(private val delimiter: Char, private val keep: Int) {
        var header = emptyList<String>()
        val rows = ArrayList<List<String>>()
        var records = 0
        private val fields = ArrayList<String>()
        private val field = StringBuilder()
        private var filled = false
        private var quoted = false
        private var closing = false
        private var fieldStart = true

        fun take(c: Char) {
            if (quoted) quotedChar(c) else when (c) {
                '\n', '\r' -> endRecord()
                else -> {
                    filled = true
                    when {
                        // A quote opens a quoted field only as the first character of a field;
                        // anywhere else it is kept as text.
                        c == QUOTE && fieldStart -> quoted = true
                        c == delimiter -> endField()
                        else -> append(c)
                    }
                    // This stays true only directly after a delimiter, which starts a new field.
                    fieldStart = c == delimiter
                }
            }
        }

        fun endRecord() {
            // Blank lines are skipped, and so is the `\n` of a `\r\n` pair.
            if (!filled) return
            endField()
            if (records == 0) header = fields.toList()
            else if (rows.size < keep) rows += fields.toList()
            records++
            fields.clear()
            filled = false
            quoted = false
            closing = false
            fieldStart = true
        }

        private fun quotedChar(c: Char) {
            if (!closing) {
                if (c == QUOTE) closing = true else append(c)
                return
            }
            closing = false
            // A quote after a quote adds one quote, as in `"a""b"` giving `a"b`. Any other
            // character ends the quoted part and is parsed normally.
            if (c == QUOTE) append(QUOTE) else {
                quoted = false
                fieldStart = false
                take(c)
            }
        }

        private fun endField() {
            // Once `keep` rows are stored, the fields of later records are discarded.
            if (records == 0 || rows.size < keep) fields += field.toString()
            field.clear()
        }

        private fun append(c: Char) {
            if (field.length < MAX_CELL_CHARS) field.append(c)
        }
    }
}
