package life.lifeos.core.featurekit.composer

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * What a physical Enter keypress in the composer means: sending fires on key-down only, and
 * Shift+Enter is left to the text field rather than swallowed.
 */
internal object HardwareEnter {
    /** The subset of a key event that decides whether Enter becomes "Send". */
    data class Press(val down: Boolean, val enter: Boolean, val shift: Boolean, val soft: Boolean)

    /**
     * All four must hold: key-down, Enter, no Shift, hardware origin.
     */
    fun sends(press: Press): Boolean = press.down && press.enter && !press.shift && !press.soft

    fun sends(event: KeyEvent): Boolean = sends(
        Press(
            down = event.type == KeyEventType.KeyDown,
            enter = event.key == Key.Enter || event.key == Key.NumPadEnter,
            shift = event.isShiftPressed,
            soft = event.isFromSoftKeyboard(),
        ),
    )
}
