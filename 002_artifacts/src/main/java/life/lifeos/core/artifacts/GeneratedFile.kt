package life.lifeos.core.artifacts

/**
 * A generated file, such as a timetable or a place card, with its name, MIME type and bytes.
 */
class GeneratedFile(val name: String, val mime: String, val bytes: ByteArray) {
  companion object {
    const val ICS_MIME = "text/calendar"
    const val PNG_MIME = "image/png"

    /**
     * Names the file after [title]. Falls back to [fallback] when the title holds
     * nothing safe to name a file with.
     */
    fun titled(title: String, fallback: String, extension: String, mime: String, bytes: ByteArray): GeneratedFile =
      GeneratedFile("${stem(title).ifBlank { fallback }}.$extension", mime, bytes)

    /**
     * The title reduced to something a filesystem names without complaint. Control characters
     * and reserved separators become underscores, surrounding whitespace and dots are trimmed,
     * and the result is capped at [MAX_STEM] characters.
     */
    internal fun stem(title: String): String =
      title
        .map { if (it < ' ' || it in FORBIDDEN) '_' else it }
        .joinToString("")
        .trim()
        .trim('.')
        .take(MAX_STEM)

    /**
     * Reserved file name characters; each, like any control character, becomes exactly one
     * underscore.
     */
    private const val FORBIDDEN = "/\\:*?\"<>|"
    /**
     * The cap applies after trimming; stem("a/b: c. ") gives "a_b_ c".
     */
    private const val MAX_STEM = 80
  }
}
