/*
 * Splits code into display rows, dropping only one trailing line break.
 */
package life.lifeos.core.designsystem

/** Splits code into the rows a [CodeBlock] shows. */
object CodeLines {
    /**
     * The lines of [code] (`\n`, `\r\n` or `\r` end a line; a final line break opens no empty
     * row), at most [maxLines] of them.
     */
    fun of(code: String, maxLines: Int = Int.MAX_VALUE): List<String> {
        if (code.isEmpty() || maxLines <= 0) return emptyList()
        // Strips one final \n, \r\n or \r, so "a\n\n" still gives ["a", ""].
        val body = code.removeSuffix("\n").removeSuffix("\r")
        return body.lines().take(maxLines)
    }
}
