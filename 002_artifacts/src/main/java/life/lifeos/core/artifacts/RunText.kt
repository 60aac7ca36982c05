/*
 * Text counts only inside a t element opened while no rPh is open, tracked as a depth counter;
 * drain returns the text and empties the buffer.
 */
package life.lifeos.core.artifacts

/**
 * Accumulates one paragraph's text across runs, skipping phonetic runs.
 */
class RunText {
    private val text = StringBuilder()
    private var inText = false
    private var phonetic = 0

    fun start(name: String) {
        when (name) {
            "rPh" -> phonetic++
            "t" -> inText = phonetic == 0
        }
    }

    fun end(name: String) {
        when (name) {
            "rPh" -> phonetic--
            "t" -> inText = false
        }
    }

    fun take(chars: CharArray, start: Int, length: Int) {
        if (!inText) return
        // Keeps at most 1000 characters.
        val room = 1000 - text.length
        if (room <= 0) return
        // With 990 characters held and 25 offered, room is 10, so only the first 10 are appended.
        text.append(chars, start, start + minOf(room, length) - start)
    }

    fun drain(): String = text.toString().also { text.clear() }
}
