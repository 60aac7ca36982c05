/*
 * Pulls characters from a Reader through a reused fixed-size buffer until read reports end of
 * stream, passing each to the caller's inline action.
 */
@file:JvmName("TextFactsKt")

package life.lifeos.core.artifacts

import java.io.Reader

/** Feeds [action] each character of the stream, dropping a leading BOM. */
inline fun Reader.forEachTextChar(action: (Char) -> Unit) {
    val buffer = CharArray(TEXT_BUFFER_CHARS)
    var first = true
    while (true) {
        val read = read(buffer)
        if (read < 0) return
        for (i in 0 until read) {
            val c = buffer[i]
            // The flag clears after the first character, so a BOM anywhere later in the stream is
            // passed on.
            if (!first || c != BOM) action(c)
            first = false
        }
    }
}

@PublishedApi internal const val TEXT_BUFFER_CHARS = 8 * 1024

@PublishedApi internal const val BOM = '\uFEFF'
