package life.lifeos.core.designsystem

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.AnnotatedString

/** The live roll state. [value] is the value shown or being rolled to, [text] its rendering. */
internal class Roll(var value: Any?, var text: AnnotatedString, var still: Boolean) {
    /** Roll progress: 1f is settled; [begin] resets it to 0f. */
    var step by mutableFloatStateOf(1f)

    /** The text rolled away from; null when there is none. */
    var from: AnnotatedString? = null
    var up = true
    var turn = 0

    /** Whether [next] should roll in; a change that doesn't roll is taken over at once. */
    fun changes(next: Any?, stillNow: Boolean): Boolean {
        // An equal value never starts or restarts a roll.
        if (next == value) return false
        // A roll needs both the current and new state to be not still. Otherwise the value is
        // taken at once and any old from text is dropped.
        val rolling = !still && !stillNow
        if (!rolling) { value = next; from = null }
        return rolling
    }

    fun begin(next: Any?, nextText: AnnotatedString) {
        // The whole counter turns one way: up while the value climbs, down while it falls.
        up = rises(text.text, nextText.text)
        // The old text is kept as from so it can roll away. text itself is not replaced here.
        from = text
        value = next
        step = 0f
        turn++
    }
}
