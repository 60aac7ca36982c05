package life.lifeos.core.designsystem

import androidx.compose.ui.text.TextRange

class FieldCursor {
    var selection: TextRange? = null
        private set
    /**
     * Cleared by rememberFieldValue once applied, so each placement moves the field only once.
     */
    internal var placed: TextRange? = null

    /**
     * Puts the cursor at [at].
     */
    fun place(at: Int) {
        placed = TextRange(at)
        selection = placed
    }

    /**
     * Replaces what is selected with [piece]. No selection means end of [text].
     */
    fun insert(piece: String, text: String): String {
        // Example: "abc" with no selection inserts at 3, giving "abcd" with the cursor at 4.
        val start = (selection?.min ?: text.length).coerceIn(0, text.length)
        val end = (selection?.max ?: text.length).coerceIn(start, text.length)
        place(start + piece.length)
        return text.replaceRange(start, end, piece)
    }

    internal fun follow(range: TextRange) {
        selection = range
    }
}
