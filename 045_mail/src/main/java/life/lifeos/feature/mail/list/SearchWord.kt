/*
 * Turns typed text into a query word, trimming first, so "  a  " yields null and a 300-character
 * word keeps 200.
 */
package life.lifeos.feature.mail.list

/**
 * typed → 查询词：去首尾空白，不足最小长度即无词，超长截至 200 字符。
 */
object SearchWord {
    private const val MIN_LENGTH = 2

    fun of(typed: String): String? =
        typed.trim().takeIf { it.length >= MIN_LENGTH }?.take(200)
}
