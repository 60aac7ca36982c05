package life.lifeos.core.artifacts

/**
 * Reduces a filename to one that is safe to write to disk: no path
 * separators or control characters, no characters other filesystems reject,
 * no trailing dots or spaces, and no more than [MAX_BYTES] bytes of UTF-8.
 */
object ArtifactFileName {
  /** Longest name, in bytes of UTF-8. */
  const val MAX_BYTES = 200

  /** Longest extension kept intact when a name is cut. */
  private const val MAX_EXTENSION = 16

  private val FORBIDDEN =
      setOf('<', '>', ':', '"', '|', '?', '*')

  /**
   * [name] made safe, or a generic filename when there is nothing usable in
   * [name] at all. [fallbackExtension] shapes that generic name.
   */
  fun safe(
      name: String,
      fallbackExtension: String = "",
  ): String {
    val fallback =
        if (fallbackExtension.isEmpty()) {
          "file"
        } else {
          "file.$fallbackExtension"
        }
    val trimmed = name.trim()
    // A name holding a path separator, a C0 control, DEL or a C1 control (0x7F..0x9F) is discarded
    // for the fallback rather than cleaned, since stripping them could join pieces into a
    // different name.
    if (trimmed.isEmpty() || trimmed == "." || trimmed == ".." ||
        trimmed.any { it == '/' || it == '\\' || it.code < 0x20 || it.code in 0x7F..0x9F }
    ) {
      return fallback
    }
    val replaced = trimmed.map { if (it in FORBIDDEN) '_' else it }.joinToString("")
    val portable = replaced.trimEnd('.', ' ')
    // A name that was nothing but trailing dots or spaces is nothing.
    if (portable.isEmpty()) return fallback
    return limited(portable)
  }

  /** Cuts [name] to [MAX_BYTES], keeping the extension so the type survives. */
  private fun limited(name: String): String {
    if (name.utf8Size() <= MAX_BYTES) return name
    val dot = name.lastIndexOf('.')
    // A dot at index 0 marks a hidden name, not an extension. An extension over 16 chars, dot
    // included, is cut along with the stem.
    val extension =
        if (dot <= 0 || name.length - dot > MAX_EXTENSION) {
          ""
        } else {
          name.substring(dot)
        }
    val stem = name.substring(0, name.length - extension.length)
    // For example, ".pdf" takes 4 bytes, leaving 196 for the stem.
    val budget = MAX_BYTES - extension.utf8Size()
    // Cutting can expose new trailing dots or spaces, so trim again. A stem cut to nothing becomes
    // "file".
    val cut = stem.cutToBytes(budget).trimEnd('.', ' ')
    return (cut.ifEmpty { "file" }) + extension
  }

  /** The longest prefix of [this] fitting in [bytes], without splitting a code point. */
  private fun String.cutToBytes(bytes: Int): String {
    var used = 0
    var end = 0
    while (end < length) {
      val codePoint = codePointAt(end)
      val size = codePoint.utf8Size()
      if (used + size > bytes) break
      used += size
      end += Character.charCount(codePoint)
    }
    return substring(0, end)
  }

  private fun String.utf8Size(): Int {
    var size = 0
    var index = 0
    while (index < length) {
      val codePoint = codePointAt(index)
      size += codePoint.utf8Size()
      index += Character.charCount(codePoint)
    }
    return size
  }

  /**
   * UTF-8 width of one code point: "é" (0xE9) takes 2 bytes, a CJK character 3, and an emoji above
   * 0xFFFF 4.
   */
  private fun Int.utf8Size(): Int =
      when {
        this < 0x80 -> 1
        this < 0x800 -> 2
        this < 0x10000 -> 3
        else -> 4
      }
}
