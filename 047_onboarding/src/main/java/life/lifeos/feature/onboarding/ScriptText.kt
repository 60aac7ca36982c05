package life.lifeos.feature.onboarding

import kotlin.text.CharCategory

/**
 * Whether [c] counts as script whitespace: TAB, LF, VT, FF, CR, the line and paragraph
 * separators U+2028/U+2029, the BOM U+FEFF, or any Unicode space separator (Zs).
 */
internal fun isScriptSpace(c: Char): Boolean =
    c in "\t\n\u000B\u000C\r\u2028\u2029\uFEFF" || c.category == CharCategory.SPACE_SEPARATOR

/**
 * The length of [text] as a quoted JSON string: two for the quotes, two for each `"`, `\` and
 * the escaped control set `\b \f \n \r \t`, six for other characters below U+0020 and for
 * unpaired surrogates, and one for everything else (each half of a valid surrogate pair counts
 * one).
 */
internal fun scriptJsonLength(text: String): Int = 2 + text.indices.sumOf { index ->
    val char = text[index]
    // Each character adds its escaped width to the two quotes; for example `a"b` gives 2 + 1 + 2 +
    // 1 = 6.
    when {
        char == '"' || char == '\\' || char in "\b\u000C\n\r\t" -> 2
        // Other C0 characters escape to \uXXXX.
        char.code < 0x20 -> 6
        // A high surrogate counts one only when a low surrogate follows; a lone one escapes to
        // six.
        char.isHighSurrogate() && text.getOrNull(index + 1)?.isLowSurrogate() == true -> 1
        // A low surrogate counts one only after a high surrogate; otherwise it escapes to six.
        char.isLowSurrogate() -> when {
            text.getOrNull(index - 1)?.isHighSurrogate() == true -> 1
            char.isSurrogate() -> 6
            else -> 1
        }
        char.isSurrogate() -> 6
        else -> 1
    }
}
