package life.lifeos.core.sync

import java.text.Normalizer

/**
 * Splits an excerpt around each match of a search term. Matching is diacritic- and
 * case-insensitive: the comparison is done over a folded view whose characters map back
 * to the original offsets, so a highlight always lands on its source text. Segments tile
 * the text exactly; joining them reproduces the original.
 */
internal object ExcerptSegments {
    fun split(text: String, term: String): List<ExcerptSegment> {
        val needle = fold(term.trim()).text
        // A blank or mark-only term yields the whole text as one unmatched segment, and empty text
        // yields an empty list.
        if (needle.isEmpty()) {
            return if (text.isEmpty()) emptyList() else listOf(ExcerptSegment(text, matched = false))
        }

        val folded = fold(text)
        val segments = mutableListOf<ExcerptSegment>()
        var cursor = 0
        var start = folded.text.indexOf(needle)
        while (start >= 0) {
            // One code point can fold to several units, so a match may start inside a code point
            // the previous match already covered. Clamping to cursor keeps segments from
            // overlapping.
            val from = maxOf(cursor, folded.starts[start])
            val to = folded.ends[start + needle.length - 1]
            if (cursor < from) segments += ExcerptSegment(text.substring(cursor, from), false)
            segments += ExcerptSegment(text.substring(from, to), true)
            cursor = to
            start = folded.text.indexOf(needle, start + needle.length)
        }
        if (cursor < text.length) segments += ExcerptSegment(text.substring(cursor), false)
        return segments
    }

    private class Folded(val text: String, val starts: IntArray, val ends: IntArray)

    private fun fold(text: String): Folded {
        val out = StringBuilder()
        val starts = mutableListOf<Int>()
        val ends = mutableListOf<Int>()
        var index = 0
        while (index < text.length) {
            // Step one code point at a time so a surrogate pair is never split; width is 1 or 2.
            val width = Character.charCount(text.codePointAt(index))
            val char = text.substring(index, index + width)
            val folded = Normalizer.normalize(char, Normalizer.Form.NFD)
                .lowercase()
                .filterNot(::isMark)
            // Every folded unit maps back to the full source code point [index, index + width). In
            // "Café" the "e" from "é" maps to [3, 4), so "cafe" highlights [0, 4).
            for (unit in folded) {
                out.append(unit)
                starts += index
                ends += index + width
            }
            index += width
        }
        return Folded(out.toString(), starts.toIntArray(), ends.toIntArray())
    }

    /**
     * Only Mn marks are dropped; spacing and enclosing marks still count in matching.
     */
    private fun isMark(char: Char): Boolean = Character.getType(char) == Character.NON_SPACING_MARK.toInt()
}
