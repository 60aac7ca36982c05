package life.lifeos.core.artifacts

import java.text.BreakIterator
import java.util.Locale

/**
 * A field label — the words beside a box — bounded so it cannot strand across several lines.
 */
object UiFieldLabel {
    const val LIMIT = 30

    fun fits(label: String): Boolean = graphemes(label) <= LIMIT

    /** Visual characters, not code units: an emoji is one letter here and two UTF-16 units. */
    fun graphemes(text: String): Int {
        // Locale.ROOT keeps the count the same whatever the device locale.
        val breaks = BreakIterator.getCharacterInstance(Locale.ROOT)
        breaks.setText(text)
        var count = 0
        // Each boundary after the start ends one grapheme. "ab" counts 2, and an empty label
        // counts 0.
        while (breaks.next() != BreakIterator.DONE) count++
        return count
    }
}
