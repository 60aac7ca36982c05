/*
 * Normalizes raw search text and measures its length in Unicode code points, not UTF-16 chars.
 */
package life.lifeos.feature.conversation.header

import java.text.Normalizer

/** 搜索词的规范化：trim + NFC + 按码点计的长度。 */
object SearchQuery {
    const val MIN_LENGTH = 2
    const val MAX_LENGTH = 200

    fun normalized(raw: String): String =
        Normalizer.normalize(raw.trim(), Normalizer.Form.NFC)

    fun length(text: String): Int = text.codePointCount(0, text.length)

    fun searchable(text: String): Boolean = length(text) >= MIN_LENGTH

    /**
     * Cuts at a code-point offset so a surrogate pair is never split. For example, 201 emoji (402
     * chars) keep the first 200.
     */
    fun capped(raw: String): String =
        if (length(raw) <= MAX_LENGTH) raw
        else raw.substring(0, raw.offsetByCodePoints(0, MAX_LENGTH))
}
