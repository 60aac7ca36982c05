package life.lifeos.core.artifacts

import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * A text artifact's paged view of its first [MAX_BYTES]: chunks of whole
 * lines, pretty-printed first when the content is JSON. The file's bytes
 * are never touched; only the first bytes are ever read.
 */
class TextPages private constructor(
    val chunks: List<String>,
    val truncated: Boolean,
    val formatted: Boolean,
) {
    /** The paged lines as one text. */
    val text: String get() = chunks.joinToString("\n")

    companion object {
        /** The byte cap on what is read from the file. */
        const val MAX_BYTES = 256 * 1024

        /** Lines per page chunk. */
        const val LINES_PER_CHUNK = 200

        /** Most characters a chunk carries. */
        const val MAX_CHUNK_CHARS = 12_000

        /** A line longer than this is split into pieces of this width. */
        const val MAX_LINE_CHARS = 4_000

        fun read(file: File, format: TextFormat): TextPages =
            of(head(file), format)

        fun of(head: ByteArray, format: TextFormat): TextPages {
            // head holds up to MAX_BYTES + 1 bytes, so one extra byte marks truncation without
            // reading the rest.
            val truncated = head.size > MAX_BYTES
            val decoded = String(head, 0, minOf(head.size, MAX_BYTES), Charsets.UTF_8)
            // A cap that splits a codepoint leaves a U+FFFD to drop, then the
            // partial line — the bytes we show end on a line boundary.
            val text = if (truncated) {
                // With no '\n' inside the cap, the whole trimmed text is kept, so one long line
                // still shows.
                decoded.trimEnd(REPLACEMENT).substringBeforeLast('\n', decoded.trimEnd(REPLACEMENT))
            } else {
                decoded
            }
            // Truncated JSON is never pretty-printed, because a cut document cannot parse as a
            // whole value.
            val pretty = if (format == TextFormat.Json && !truncated) prettyJson(text) else null
            return TextPages(chunks(pretty ?: text), truncated, pretty != null)
        }

        /** At most [MAX_BYTES] + 1 bytes from the front, then closed. */
        private fun head(file: File): ByteArray = file.inputStream().use { input ->
            val buffer = ByteArray(MAX_BYTES + 1)
            var filled = 0
            // One read may return fewer bytes than asked for, so the buffer keeps filling until it
            // is full or the stream ends.
            while (filled < buffer.size) {
                val read = input.read(buffer, filled, buffer.size - filled)
                if (read < 0) break
                filled += read
            }
            buffer.copyOf(filled)
        }

        /** Whole files only: a parseable value here is COMPLETE — a torn
         *  stream fails with unconsumed input. */
        private fun prettyJson(text: String): String? =
            try {
                prettyPrinter.encodeToString(
                    JsonElement.serializer(),
                    prettyPrinter.parseToJsonElement(text),
                )
            } catch (_: IllegalArgumentException) { // any parse or malformed-number error
                null
            }

        /** Groups lines into bounded chunks. A line longer than
         *  [MAX_LINE_CHARS] splits into pieces, each counted as a line. */
        private fun chunks(text: String): List<String> {
            val result = mutableListOf<String>()
            val current = StringBuilder()
            var lines = 0
            for (line in text.lineSequence()) {
                // Chunking an empty line returns no pieces, so a blank line is kept as one empty
                // piece.
                val pieces = line.chunked(MAX_LINE_CHARS).ifEmpty { listOf("") }
                for (piece in pieces) {
                    // A new chunk starts at 200 lines, or when the next piece would go past 12,000
                    // characters.
                    if (lines == LINES_PER_CHUNK ||
                        current.length + piece.length > MAX_CHUNK_CHARS
                    ) {
                        result += current.toString()
                        current.clear()
                        lines = 0
                    }
                    // Chunks hold no trailing '\n', so joining them with "\n" in text restores the
                    // line breaks.
                    if (lines > 0) current.append('\n')
                    current.append(piece)
                    lines++
                }
            }
            // An empty text still yields one "" line, so the result always has at least one chunk.
            if (lines > 0) result += current.toString()
            return result
        }

        private val prettyPrinter = Json { prettyPrint = true }

        private const val REPLACEMENT = '\uFFFD'
    }
}
